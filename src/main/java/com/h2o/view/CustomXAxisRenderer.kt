/*
 * Extends the MPAndroidChart x-axis renderer to add short black ticks along the axis line. After
 * the library draws the line, the x value of each axis entry is turned from chart units into
 * pixels by the transformer. A tick is then drawn upward from the bottom of the content area at
 * each of those x positions. Label drawing is left entirely to the base class.
 */
package com.h2o.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class CustomXAxisRenderer(
    private val viewPortHandler: ViewPortHandler,
    private val xAxis: XAxis,
    private val trans: Transformer
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        strokeWidth = 2f
    }

    private val tickLength = 10f

    override fun renderAxisLine(c: Canvas?) {
        super.renderAxisLine(c)

        // No ticks are drawn when the axis, or its line, is turned off.
        if (!mXAxis.isEnabled || !mXAxis.isDrawAxisLineEnabled) return



        // pointValuesToPixel converts interleaved x,y pairs in place, so each entry takes two
        // slots. The y value is set to 0 because only the converted x is read afterwards.
        val positions = FloatArray(mXAxis.mEntryCount * 2)
        for (i in 0 until mXAxis.mEntryCount) {
            positions[i * 2] = mXAxis.mEntries[i]
            positions[i * 2 + 1] = 0f
        }

        mTrans.pointValuesToPixel(positions)

        val yOffset = mViewPortHandler.contentBottom()

        for (i in 0 until positions.size step 2) {
            val x = positions[i]
            // Each tick rises tickLength pixels (raw px, not dp) from contentBottom into the plot
            // area.
            c?.drawLine(x, yOffset, x, yOffset - tickLength, tickPaint)
        }
    }

    override fun drawLabels(c: Canvas, pos: Float, anchor: MPPointF) {
        super.drawLabels(c, pos, anchor)
    }
}
