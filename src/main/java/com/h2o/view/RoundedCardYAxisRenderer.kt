/*
 * Replaces the chart library's y-axis label drawing so that each label is drawn at its computed
 * height. The one label whose text is exactly "87%" gets bold white larger text on a filled
 * rounded card. All other labels use plain black text and get no card. One shared text paint is
 * restyled for each label before it is measured, so the card size follows that label's own font.
 */
package com.h2o.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class RoundedCardYAxisRenderer(
    viewPortHandler: ViewPortHandler,
    private val yAxis: YAxis,
    trans: Transformer
) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    /**
     * This fill paint is used only for the highlighted label's card.
     */
    private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#00b1eb")
        style = Paint.Style.FILL
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 20f
        textAlign = Paint.Align.CENTER
    }

    private val cornerRadius = 50f

    override fun drawYLabels(c: Canvas, fixedPosition: Float, positions: FloatArray, offset: Float) {
        val count = yAxis.mEntryCount

        for (i in 0 until count) {
            val label = yAxis.getFormattedLabel(i)
            // positions holds x,y pairs, so label i's y is at index i*2+1; label 2, for example,
            // reads index 5.
            val y = positions[i * 2 + 1]

            // The "87%" label is drawn in bold white on a rounded card
            val isHighlighted = label.equals("87%")

            val textColor = if (isHighlighted) Color.WHITE else Color.BLACK
            val typeface = if (isHighlighted) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            val labelTextSize = if (isHighlighted) 28f else 20f

            // textPaint is shared by every label, so color, typeface and size are reset on each
            // pass, before the label is measured. Otherwise one label's style would carry over to
            // the next one's size and card.
            textPaint.apply {
                color = textColor
                this.typeface = typeface
                textSize = labelTextSize
            }
            val textWidth = textPaint.measureText(label)
            val textHeight = textPaint.fontMetrics.let { it.bottom - it.top }

            // The card runs from 40 px left of the text's width up to 40 px right of
            // fixedPosition, with 8 px above and below the text height; textWidth 60 at
            // fixedPosition 100 gives left 0 and right 140.
            val left = fixedPosition - textWidth - 40f
            val top = y - textHeight / 2f - 8f
            val right = fixedPosition + 40f
            val bottom = y + textHeight / 2f + 8f

            if (isHighlighted) {
                val rect = RectF(left, top, right, bottom)
                c.drawRoundRect(rect, cornerRadius, cornerRadius, cardPaint)
            }

            // With Align.CENTER the x passed here is the text's center: right 140 and textWidth 60
            // give x 60, so the text spans 30 to 90.
            c.drawText(
                label,
                right - textWidth - 20f,
                y - (textPaint.descent() + textPaint.ascent()) / 2,
                textPaint
            )
        }
    }
}
