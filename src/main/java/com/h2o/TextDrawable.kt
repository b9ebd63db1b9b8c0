/*
 * Draws a text label on a pill-shaped filled background at the canvas origin, sized from the
 * measured text plus padding on every side. Each setter stores its value, updates the shared text
 * paint where the paint uses it, and calls invalidateSelf so the host redraws. draw measures the
 * text again on every call.
 */
package com.h2o

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue

class TextDrawable : Drawable() {

    private var text: String = ""
    private var textColor: Int = android.graphics.Color.WHITE
    private var bgColor: Int = android.graphics.Color.BLUE
    /**
     * The defaults go through the extension properties at the end of the file; at density 2 and
     * font scale 1, 14sp is 28px and 8dp is 16px.
     */
    private var textSize: Float = 14f.spToPx
    private var padding: Float = 8f.dpToPx

    /**
     * This must follow textColor and textSize, because property initializers run top to bottom and
     * apply reads both.
     */
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
        color = textColor
        textSize = this@TextDrawable.textSize
    }

    private val measuredTextBounds: Rect = Rect()

    fun setText(text: String) {
        this.text = text
        invalidateSelf()
    }

    fun setTextColor(color: Int) {
        this.textColor = color
        textPaint.color = color
        invalidateSelf()
    }

    fun setBgColor(color: Int) {
        this.bgColor = color
        invalidateSelf()
    }

    fun setTextSize(size: Float) {
        this.textSize = size
        textPaint.textSize = size
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val textBounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, textBounds)

        val textWidth = textBounds.width().toFloat()
        val textHeight = textBounds.height().toFloat()

        // Padding is added on both sides of each axis, so the background is the text width plus
        // 2×padding by the text height plus 2×padding.
        val bgWidth = textWidth + padding * 2
        val bgHeight = textHeight + padding * 2

        // Background (rounded rect)
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
        // A corner radius of half the height turns both short ends into semicircles.
        canvas.drawRoundRect(
            0f,                // left
            0f,                // top
            bgWidth,           // right
            bgHeight,          // bottom
            bgHeight / 2f,     // round x
            bgHeight / 2f,     // round y
            bgPaint
        )

        // Text
        val xPos = bgWidth / 2f
        // This centres the glyph box. With bounds top -20 and bottom 5 (height 25) and padding 16,
        // bgHeight is 57 and the baseline is (57+25)/2-5 = 36. The glyphs then span 16 to 41,
        // leaving 16px above and below.
        val yPos = (bgHeight + textBounds.height()) / 2f - textBounds.bottom
        canvas.drawText(text, xPos, yPos, textPaint)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        textPaint.getTextBounds(text, 0, text.length, measuredTextBounds)
    }

    /**
     * Alpha and the colour filter reach only the text paint; draw builds the background paint from
     * bgColor each time.
     */
    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

/**
 * These use system display metrics rather than any activity's configuration; for example, 8dp at
 * density 2.75 gives 22px.
 */
val Float.dpToPx: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics
    )

val Float.spToPx: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics
    )
