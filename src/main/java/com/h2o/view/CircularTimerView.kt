/*
 * Draws a circular progress ring: a full circle in the darker colour, then an arc in the primary
 * colour from twelve o'clock clockwise by the progress fraction, with an arrow icon at the arc's
 * leading end, turned to match. setProgress stores the clamped fraction and requests a redraw.
 * onSizeChanged computes the centre and radius that onDraw and drawIcon share. The icon bitmap is
 * rendered once at construction and reused on every draw.
 */
package com.h2o.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.h2o.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class CircularTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 48f
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 48f
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
    }
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var radius = 0f
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Fraction of the ring filled, kept within 0..1 by setProgress.
     */
    private var progress = 0f

    /**
     * Side in pixels of the square icon bitmap; drawIcon offsets by half of it to centre the icon
     * on its point on the ring.
     */
    private val iconSize = 40f
    private var iconBitmap: Bitmap? = null

    init {
        iconBitmap = createIconBitmap(R.drawable.ic_arrow_down)
        // Clears the skip-drawing flag so the framework calls onDraw for this view.
        setWillNotDraw(false)
    }

    fun setProgress(p: Float) {
        // Out-of-range input is clamped, e.g. 1.4 stores 1.0 and draws a full ring, while -0.2
        // stores 0 and draws no arc.
        progress = p.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        // The 40 px inset keeps the 48 px stroke (24 px each side of the radius) and the 40 px
        // icon inside the view, e.g. a 400x300 view gives centre (200,150) and radius 110.
        radius = min(w, h) / 2f - 40f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        bgPaint.color = ContextCompat.getColor(context, R.color.primaryDark)
        canvas.drawCircle(centerX, centerY, radius, bgPaint)

        arcPaint.color = ContextCompat.getColor(context, R.color.primary)
        // Example: progress 0.25 gives a 90 degree sweep from -90 (twelve o'clock) to 0 (three
        // o'clock), since canvas angles grow clockwise.
        val sweepAngle = 360f * progress
        canvas.drawArc(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius,
            -90f,
            sweepAngle,
            false,
            arcPaint
        )

        // The icon angle equals the arc's end angle, so at progress 0.25 the icon sits at 0
        // degrees, the three o'clock point.
        val angle = -90f + sweepAngle
        drawIcon(canvas, iconBitmap, angle)
    }

    private fun drawIcon(canvas: Canvas, bitmap: Bitmap?, angleDegrees: Float) {
        if (bitmap == null) return
        val angleRad = Math.toRadians(angleDegrees.toDouble())
        // At progress 0 the angle is -90 degrees, giving cos 0 and sin -1, so the icon sits
        // directly above the centre, because canvas y grows downward.
        val iconX = centerX + (radius * cos(angleRad)).toFloat()
        val iconY = centerY + (radius * sin(angleRad)).toFloat()

        val iconHalf = iconSize / 2f

        canvas.save()
        canvas.translate(iconX, iconY)
        // Rotating by the same angle turns the arrow along the ring; save and restore keep this
        // translate and rotate from affecting later drawing.
        canvas.rotate(angleDegrees)
        canvas.drawBitmap(bitmap, -iconHalf, -iconHalf, iconPaint)
        canvas.restore()
    }

    private fun createIconBitmap(drawableRes: Int): Bitmap? {
        Log.e("TAG","CREATE ICON ${iconSize}")
        return try {
            val drawable: Drawable? = ContextCompat.getDrawable(context, drawableRes)
            // If getDrawable returns null, the bitmap stays blank but is still returned; a thrown
            // exception yields null instead, and drawIcon then draws nothing.
            val bitmap = Bitmap.createBitmap(iconSize.toInt(), iconSize.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable?.setBounds(0, 0, canvas.width, canvas.height)
            drawable?.draw(canvas)
            bitmap
        } catch (e: Exception) {
            Log.e("TAG", "Failed to load icon $drawableRes", e)
            null
        }
    }


}
