// Stands in for MPAndroidChart (com.github.mikephil.charting.utils), which no registry here
// serves: only the members the app's charts and renderers call.
package com.github.mikephil.charting.utils

import android.content.res.Resources
import android.graphics.RectF

/** Chart sizes are given in dp, as in the library; this turns them into pixels. */
object Utils {
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}

/** A point in pixels, e.g. the offset a marker is drawn at from its entry. */
class MPPointF(var x: Float, var y: Float)

/** The chart's content area: the view less the room its axis labels take. */
class ViewPortHandler {
    val contentRect = RectF()

    fun contentLeft() = contentRect.left
    fun contentRight() = contentRect.right
    fun contentTop() = contentRect.top
    fun contentBottom() = contentRect.bottom
}

/**
 * Maps values to pixels in the content area, over the x range and one y axis' range (y grows
 * upwards). Each y axis has its own, so a series is drawn against the axis it depends on.
 */
class Transformer(private val viewPortHandler: ViewPortHandler) {
    private var xMin = 0f
    private var deltaX = 1f
    private var yMin = 0f
    private var deltaY = 1f

    fun prepareMatrixValuePx(xChartMin: Float, deltaX: Float, deltaY: Float, yChartMin: Float) {
        xMin = xChartMin
        this.deltaX = if (deltaX == 0f) 1f else deltaX
        yMin = yChartMin
        this.deltaY = if (deltaY == 0f) 1f else deltaY
    }

    /** Turns x,y value pairs into pixel pairs in place. */
    fun pointValuesToPixel(pts: FloatArray) {
        val r = viewPortHandler.contentRect
        for (i in 0 until pts.size - 1 step 2) {
            pts[i] = r.left + (pts[i] - xMin) / deltaX * r.width()
            pts[i + 1] = r.bottom - (pts[i + 1] - yMin) / deltaY * r.height()
        }
    }
}
