/*
 * Draws a chart's y-axis limit lines in place of the library default. Each enabled line becomes a
 * 3 px blue stroke across the content area. A non-empty label is drawn in white bold text on a
 * rounded blue card pinned to the content's right edge. The limit value is turned into one pixel y
 * through the Transformer, and the line, card and text are all placed from it.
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

class CardLimitLineRenderer(
    private val viewPortHandler: ViewPortHandler,
    private val yAxis: YAxis,
    private val trans: Transformer
) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#00b1eb")
        style = Paint.Style.FILL
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 32f
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.LEFT
    }

    private val cornerRadius = 32f

    override fun renderLimitLines(c: Canvas) {
        val limitLines = yAxis.limitLines
        if (limitLines.isEmpty()) return

        val pts = FloatArray(2)

        for (limitLine in limitLines) {

            if (!limitLine.isEnabled) continue

            // paintAxisLine is reused across iterations, so the path effect is set on every pass;
            // otherwise a dash from an earlier line would carry over to a solid one.
            if (limitLine.dashPathEffect != null) {
                paintAxisLine.pathEffect = limitLine.dashPathEffect
            } else {
                paintAxisLine.pathEffect = null  // Solid line
            }

            // Apply custom color and width
            paintAxisLine.color = Color.parseColor("#00b1eb")  // blue
            paintAxisLine.strokeWidth = 3f  // Line thickness


            // Map limit value to pixel position
            pts[1] = limitLine.limit  // Y value
            // Only the y pixel is used, and x is reset because the previous transform overwrote
            // it.
            pts[0] = 0f

            // Transform to pixels
            trans.pointValuesToPixel(pts)

            // Draw the limit line
            c.drawLine(
                viewPortHandler.contentLeft(),
                pts[1],
                viewPortHandler.contentRight(),
                pts[1],
                paintAxisLine
            )



            // Draw rounded corner card with label
            val label = limitLine.label
            if (label != null && label.isNotEmpty()) {
                val textWidth = textPaint.measureText(label)
                val fontMetrics = textPaint.fontMetrics
                val textHeight = fontMetrics.bottom - fontMetrics.top
                val padding = 30f  // Padding around text

                // Card dimensions
                val cardRight = viewPortHandler.contentRight() + 8f
                // The card is the text width plus 30 px on each side. For text 100 px wide, the
                // card spans 160 px and ends 8 px past the content's right edge.
                val cardLeft = cardRight - textWidth - (padding * 2)
                // The card is the text height plus 8 px tall, centered on the line.
                val cardTop = pts[1] - (textHeight / 2) - 4f
                val cardBottom = pts[1] + (textHeight / 2) + 4f

                // Rounded corners
                c.drawRoundRect(
                    RectF(cardLeft, cardTop, cardRight, cardBottom),
                    cornerRadius,
                    cornerRadius,
                    cardPaint
                )

                // Draw text centered in card
                val textX = cardLeft + 32f
                // Ascent is negative, so subtracting half of descent plus ascent puts the text's
                // vertical middle on the line.
                val textY = pts[1] - (textPaint.descent() + textPaint.ascent()) / 2f
                c.drawText(label, textX, textY, textPaint)
            }
        }
    }
}
