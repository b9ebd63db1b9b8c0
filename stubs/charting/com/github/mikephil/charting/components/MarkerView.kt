// Stands in for MPAndroidChart (com.github.mikephil.charting.components), which no registry here
// serves: only the members the app's marker overrides and its chart calls.
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/** What a chart draws at its highlighted entry. */
interface IMarker {
    fun getOffset(): MPPointF
    fun refreshContent(e: Entry?, highlight: Highlight?)
    fun draw(canvas: Canvas, posX: Float, posY: Float)
}

/**
 * A marker made from a layout. The chart has it refresh its content for the highlighted entry,
 * then draws it at the entry's pixel position moved by getOffset().
 */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context), IMarker {

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        measureAndLayout()
    }

    override fun getOffset(): MPPointF = MPPointF(0f, 0f)

    /** Subclasses set their texts first, so the size is measured again after. */
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        measureAndLayout()
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val offset = getOffset()
        val saved = canvas.save()
        canvas.translate(posX + offset.x, posY + offset.y)
        draw(canvas)
        canvas.restoreToCount(saved)
    }

    private fun measureAndLayout() {
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        layout(0, 0, measuredWidth, measuredHeight)
    }
}
