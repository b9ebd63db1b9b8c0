/*
 * Draws a Material slider with a tick and an optional millilitre label at every step, placed below
 * the track. onMeasure makes the view taller so the labels fit, and onDraw lets the base slider
 * paint first and then draws the ticks on top. Both paints are built once and used on every draw.
 * labelPaint's text size sets both the extra height and how far each label sits below its tick.
 */
package com.h2o.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log

import com.google.android.material.slider.Slider

class CustomTickSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Slider(context, attrs, defStyleAttr) {

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFABABAB.toInt() // Light gray color
        strokeWidth = 1f * context.resources.displayMetrics.density // 1dp converted to pixels
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFABABAB.toInt() // Light gray color
        textSize = 10f * resources.displayMetrics.scaledDensity // 10sp converted to pixels
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawCustomTicks(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Adjust the height to account for the labels below the slider
        val paddingBelowForLabel = (10 * resources.displayMetrics.density + labelPaint.textSize).toInt()
        setMeasuredDimension(measuredWidth, measuredHeight + paddingBelowForLabel)
    }

    private fun drawCustomTicks(canvas: Canvas) {
        // Counts step intervals, not ticks, so the loop below draws one more tick than this. For
        // example, valueFrom 0, valueTo 1000 and stepSize 250 give 4 intervals and 5 ticks, at 0,
        // 250, 500, 750 and 1000.
        val totalTicks = ((valueTo - valueFrom) / stepSize).toInt()
        // The usable track is the view width minus the side padding on both ends. Ticks are spread
        // evenly across this span.
        val trackLength = width - trackSidePadding * 2
        // Ticks begin half a thumb radius below the vertical middle of the view, so they hang
        // under the track.
        val tickYStart = height / 2.0f + thumbRadius / 2.0f
        val tickLength = 10f * resources.displayMetrics.density // 10dp converted to pixels
        for (i in 0..totalTicks) {
            // Each tick is one equal slice further along the track. With 800px of track and 4
            // intervals, the ticks sit 200px apart.
            val tickX = trackSidePadding + (trackLength. toFloat() / totalTicks) * i
            val tickYEnd = tickYStart + tickLength
            canvas.drawLine(tickX, tickYStart, tickX, tickYEnd, tickPaint)

            val labelValue = valueFrom + stepSize * i
            // labelValue is a Float, so the text reads like "250.0" or "1000.0". Its first
            // character decides whether a label is drawn.
            val label = labelValue.toString()
            Log.d("TAG", "drawCustomTicks: $label")
            // Only ticks whose value starts with an even digit get a label; 1000 is shown as "1L"
            val firstDigit = label.toCharArray()[0].digitToInt()
            if (firstDigit % 2 == 0) {
                // Going from String to Float to Int drops the ".0", so "250.0" is printed as
                // "250ml". In the example above, 0 and 250 get labels, 500 and 750 get none, and
                // 1000 becomes "1L".
                val roundedValue = label.toFloat().toInt()
                // The baseline sits one text height plus 8px below the end of the tick.
                canvas.drawText("${roundedValue}ml", tickX, tickYEnd + labelPaint.textSize + 8f, labelPaint)
            } else {

                if (label.toFloat()==1000.0f){
                    canvas.drawText("1L", tickX, tickYEnd + labelPaint.textSize + 8f, labelPaint)
                }else{
                    canvas.drawText("", tickX, tickYEnd + labelPaint.textSize + 8f, labelPaint)
                }
            }




        }
    }

    /**
     * Returns "Int" when the string parses to a whole number (for example "3.0"), "Double" when it
     * parses with a fraction, and "Not a number" when parsing fails.
     */
    private fun checkNumberType(value: String): String {
        val number = value.toDoubleOrNull()
        return if (number != null) {
            if (number % 1 == 0.0) "Int" else "Double"
        } else {
            "Not a number"
        }
    }
}
