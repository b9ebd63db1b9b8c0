/*
 * Draws a water drop filled from the bottom up to a progress fraction, with a vertical gradient
 * and a border drawn on top. Each onDraw paints the gradient rectangle into an offscreen bitmap.
 * It then draws the white drop shape into a saved layer and composites the bitmap with SRC_IN, so
 * the fill shows only inside the drop. The border drawable is drawn last, after the layer is
 * restored. setProgress clamps its value and calls invalidate to redraw.
 */
package com.h2o.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.h2o.R

class WaterDropProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dropDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.img_water_drop_white)!!
    private val borderDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.img_water_drop)!!

    /**
     * The value stays within 0 to 1, because setProgress clamps it; until then it starts at 0.8.
     */
    private var progress: Float = 0.8f

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)

        // With height 200 and progress 0.8, fillTop is 40 and the bottom 160 px are filled;
        // progress 0 gives an empty rectangle.
        val fillTop = height * (1f - progress)
        val shader = LinearGradient(
            0f,
            fillTop,
            0f,
            height.toFloat(),
            intArrayOf(Color.parseColor("#c6eafe"), Color.parseColor("#55d6fc")),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )

        val gradientPaint = Paint().apply { this.shader = shader }
        bitmapCanvas.drawRect(
            0f, fillTop, width.toFloat(), height.toFloat(), gradientPaint
        )

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // The offscreen layer makes SRC_IN composite against the drop alone, not against whatever
        // lies behind the view.
        val layerId = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), paint)

        dropDrawable.setBounds(0, 0, width, height)
        dropDrawable.draw(canvas)

        // Clip the gradient fill to the drop shape
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        // The xfermode is cleared before restoreToCount merges the layer back onto the canvas.
        paint.xfermode = null
        canvas.restoreToCount(layerId)

        // The border is drawn after the layer is restored, so it sits over the fill and is not
        // clipped.
        borderDrawable.setBounds(0, 0, width, height)
        borderDrawable.draw(canvas)
    }
}
