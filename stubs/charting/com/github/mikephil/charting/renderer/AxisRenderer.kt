// Stands in for MPAndroidChart (com.github.mikephil.charting.renderer), which no registry here
// serves: only the members the app's renderers extend, override and read.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * What the axis renderers share: the content area, the transformer of their axis, their paints,
 * and where their axis' labels fall.
 */
abstract class AxisRenderer(
    protected val mViewPortHandler: ViewPortHandler,
    protected val mTrans: Transformer,
    private val mAxis: AxisBase
) {
    val paintAxisLine = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    val paintAxisLabels = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = Utils.convertDpToPixel(10f)
    }
    protected val mGridPaint = Paint().apply {
        color = Color.GRAY
        alpha = 90
        style = Paint.Style.STROKE
    }

    /**
     * Puts the labels at the multiples of one step that fall in min..max. The step is the range over
     * labelCount rounded to one significant digit, and no less than the granularity when that is on:
     * 80 over 25 labels with granularity 5 gives 20, 25, … 100; 100 over 6 gives 0, 20, … 100.
     */
    open fun computeAxis(min: Float, max: Float) {
        val raw = (max - min) / mAxis.labelCount
        if (raw <= 0f) {
            mAxis.mEntries = FloatArray(0)
            mAxis.mEntryCount = 0
            return
        }
        val magnitude = 10f.pow(floor(log10(raw)))
        var interval = (raw / magnitude).roundToInt() * magnitude
        if (mAxis.isGranularityEnabled && interval < mAxis.granularity) interval = mAxis.granularity
        val first = ceil(min / interval) * interval
        val count = if (max < first) 0 else floor((max - first) / interval + 1e-4f).toInt() + 1
        mAxis.mEntries = FloatArray(count) { first + it * interval }
        mAxis.mEntryCount = count
    }

    /** The label positions as pixel pairs, the axis' values at [valueIndex] of each pair (0 x, 1 y). */
    protected fun transformedPositions(valueIndex: Int): FloatArray {
        val pts = FloatArray(mAxis.mEntryCount * 2)
        for (i in 0 until mAxis.mEntryCount) pts[i * 2 + valueIndex] = mAxis.mEntries[i]
        mTrans.pointValuesToPixel(pts)
        return pts
    }

    /** The axis line paint as each frame starts it: grey, 1 px, solid (a renderer may have changed it). */
    protected fun resetPaintAxisLine() {
        paintAxisLine.color = Color.GRAY
        paintAxisLine.strokeWidth = 1f
        paintAxisLine.pathEffect = null
    }
}

open class YAxisRenderer(
    viewPortHandler: ViewPortHandler,
    protected val mYAxis: YAxis,
    trans: Transformer
) : AxisRenderer(viewPortHandler, trans, mYAxis) {

    protected val mLimitLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** The axis line on the content's edge at the axis' side. */
    open fun renderAxisLine(c: Canvas) {
        if (!mYAxis.isEnabled || !mYAxis.isDrawAxisLineEnabled) return
        resetPaintAxisLine()
        val x = if (mYAxis.axisDependency == YAxis.AxisDependency.LEFT) mViewPortHandler.contentLeft()
        else mViewPortHandler.contentRight()
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), paintAxisLine)
    }

    /** A grid line across the content at each label, and the zero line when it is on. */
    open fun renderGridLines(c: Canvas) {
        if (!mYAxis.isEnabled) return
        val left = mViewPortHandler.contentLeft()
        val right = mViewPortHandler.contentRight()
        if (mYAxis.isDrawGridLinesEnabled) {
            val pts = transformedPositions(1)
            for (i in 1 until pts.size step 2) c.drawLine(left, pts[i], right, pts[i], mGridPaint)
        }
        if (mYAxis.isDrawZeroLineEnabled) {
            val zero = floatArrayOf(0f, 0f)
            mTrans.pointValuesToPixel(zero)
            c.drawLine(left, zero[1], right, zero[1], mGridPaint)
        }
    }

    /**
     * The labels beside the content's edge at the axis' side, outside or inside it, aligned against
     * that edge and xOffset away from it, each centred on its value.
     */
    open fun renderAxisLabels(c: Canvas) {
        if (!mYAxis.isEnabled || !mYAxis.isDrawLabelsEnabled) return
        val left = mYAxis.axisDependency == YAxis.AxisDependency.LEFT
        val outside = mYAxis.labelPosition == YAxis.YAxisLabelPosition.OUTSIDE_CHART
        val edge = if (left) mViewPortHandler.contentLeft() else mViewPortHandler.contentRight()
        // Left outside and right inside end at the edge; the other two start from it.
        paintAxisLabels.textAlign = if (left == outside) Paint.Align.RIGHT else Paint.Align.LEFT
        val x = if (left == outside) edge - mYAxis.xOffset else edge + mYAxis.xOffset
        val offset = -(paintAxisLabels.ascent() + paintAxisLabels.descent()) / 2f
        drawYLabels(c, x, transformedPositions(1), offset)
    }

    protected open fun drawYLabels(c: Canvas, fixedPosition: Float, positions: FloatArray, offset: Float) {
        for (i in 0 until mYAxis.mEntryCount) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, paintAxisLabels)
        }
    }

    /** Each enabled limit line across the content in its colour, width and dash, its label above it at the right. */
    open fun renderLimitLines(c: Canvas) {
        val pts = FloatArray(2)
        val left = mViewPortHandler.contentLeft()
        val right = mViewPortHandler.contentRight()
        for (line in mYAxis.limitLines) {
            if (!line.isEnabled) continue
            pts[0] = 0f
            pts[1] = line.limit
            mTrans.pointValuesToPixel(pts)
            mLimitLinePaint.style = Paint.Style.STROKE
            mLimitLinePaint.color = line.lineColor
            mLimitLinePaint.strokeWidth = line.lineWidth
            mLimitLinePaint.pathEffect = line.dashPathEffect
            // A path, as a dash effect is not applied to drawLine everywhere.
            c.drawPath(Path().apply { moveTo(left, pts[1]); lineTo(right, pts[1]) }, mLimitLinePaint)
            if (line.label.isNotEmpty()) {
                mLimitLinePaint.style = Paint.Style.FILL
                mLimitLinePaint.pathEffect = null
                mLimitLinePaint.textSize = paintAxisLabels.textSize
                mLimitLinePaint.textAlign = Paint.Align.RIGHT
                c.drawText(line.label, right - line.xOffset, pts[1] - line.lineWidth - line.xOffset / 2, mLimitLinePaint)
            }
        }
    }
}

open class XAxisRenderer(
    viewPortHandler: ViewPortHandler,
    protected val mXAxis: XAxis,
    trans: Transformer
) : AxisRenderer(viewPortHandler, trans, mXAxis) {

    private val bottom get() = mXAxis.position == XAxis.XAxisPosition.BOTTOM

    /** The axis line along the content's edge at the labels' side. */
    open fun renderAxisLine(c: Canvas?) {
        if (!mXAxis.isEnabled || !mXAxis.isDrawAxisLineEnabled) return
        resetPaintAxisLine()
        val y = if (bottom) mViewPortHandler.contentBottom() else mViewPortHandler.contentTop()
        c?.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, paintAxisLine)
    }

    /** A grid line down the content at each label. */
    open fun renderGridLines(c: Canvas) {
        if (!mXAxis.isEnabled || !mXAxis.isDrawGridLinesEnabled) return
        val pts = transformedPositions(0)
        for (i in pts.indices step 2) {
            c.drawLine(pts[i], mViewPortHandler.contentTop(), pts[i], mViewPortHandler.contentBottom(), mGridPaint)
        }
    }

    /** The labels under (or over) the content, centred on their values. */
    open fun renderAxisLabels(c: Canvas) {
        if (!mXAxis.isEnabled || !mXAxis.isDrawLabelsEnabled) return
        val gap = Utils.convertDpToPixel(4f)
        if (bottom) drawLabels(c, mViewPortHandler.contentBottom() + gap, MPPointF(0.5f, 0f))
        else drawLabels(c, mViewPortHandler.contentTop() - gap, MPPointF(0.5f, 1f))
    }

    /** Draws each label with the point [anchor] of its text (0..1 of its width and height) at (its x, [pos]). */
    protected open fun drawLabels(c: Canvas, pos: Float, anchor: MPPointF) {
        val positions = transformedPositions(0)
        val fm = paintAxisLabels.fontMetrics
        val baseline = pos - fm.ascent * (1 - anchor.y) - fm.descent * anchor.y
        paintAxisLabels.textAlign = Paint.Align.LEFT
        for (i in 0 until mXAxis.mEntryCount) {
            val label = mXAxis.getFormattedLabel(i)
            c.drawText(label, positions[i * 2] - paintAxisLabels.measureText(label) * anchor.x, baseline, paintAxisLabels)
        }
    }
}
