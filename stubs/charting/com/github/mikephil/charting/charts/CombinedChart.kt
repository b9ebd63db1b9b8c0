// Stands in for MPAndroidChart (com.github.mikephil.charting.charts), which no registry here
// serves: only the members the app calls.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.hypot

/**
 * A view that draws its line and bar series against a left and a right y axis over one x axis,
 * with grid and axis lines, labels and limit lines, and the marker at the highlighted entry (set
 * by a tap or by highlightValue). It shows the whole x range as it stands and draws without
 * animation; the drag, pinch and zoom settings are taken but no gesture acts on them.
 */
open class CombinedChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** The order the kinds of series are drawn in, each over the ones before. */
    enum class DrawOrder { BAR, LINE }

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    val viewPortHandler = ViewPortHandler()
    private val leftTransformer = Transformer(viewPortHandler)
    private val rightTransformer = Transformer(viewPortHandler)
    var rendererLeftYAxis = YAxisRenderer(viewPortHandler, axisLeft, leftTransformer)
    var rendererRightYAxis = YAxisRenderer(viewPortHandler, axisRight, rightTransformer)
    var rendererXAxis = XAxisRenderer(viewPortHandler, xAxis, leftTransformer)

    /** New data drops the highlight, which pointed into the old series, and redraws. */
    var data: CombinedData? = null
        set(value) {
            field = value
            highlighted = null
            invalidate()
        }
    var marker: IMarker? = null
    var drawOrder = arrayOf(DrawOrder.BAR, DrawOrder.LINE)
    var isHighlightFullBarEnabled = false
    var isDragEnabled = true

    private var highlighted: Highlight? = null
    private var drawGridBackground = false
    private var drawBarShadow = false
    private var drawBorders = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val valueFormatter = object : ValueFormatter() {}

    fun setDrawGridBackground(enabled: Boolean) { drawGridBackground = enabled }
    fun setDrawBarShadow(enabled: Boolean) { drawBarShadow = enabled }
    fun setDrawBorders(enabled: Boolean) { drawBorders = enabled }

    // Gesture settings: taken, but the stand-in has no pinch or drag (see the class comment).
    fun setScaleEnabled(enabled: Boolean) {}
    fun setVisibleXRangeMaximum(maxXRange: Float) {}
    fun zoom(scaleX: Float, scaleY: Float, x: Float, y: Float) {}

    fun getTransformer(which: YAxis.AxisDependency): Transformer =
        if (which == YAxis.AxisDependency.LEFT) leftTransformer else rightTransformer

    /** Records the highlight (null clears it) and redraws, so the marker shows at that entry. */
    fun highlightValue(high: Highlight?) {
        highlighted = high
        invalidate()
    }

    /** A tap highlights the entry nearest to it, over all series. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) highlightValue(highlightAt(event.x, event.y))
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data
        if (data == null) {
            paintOf(Color.rgb(247, 189, 51)).apply {
                textAlign = Paint.Align.CENTER
                textSize = Utils.convertDpToPixel(12f)
            }
            canvas.drawText("No chart data available.", width / 2f, height / 2f, paint)
            return
        }
        prepare(data)
        val content = viewPortHandler.contentRect
        if (drawGridBackground) canvas.drawRect(content, paintOf(Color.rgb(240, 240, 240)))
        rendererXAxis.renderAxisLine(canvas)
        rendererLeftYAxis.renderAxisLine(canvas)
        rendererRightYAxis.renderAxisLine(canvas)
        rendererXAxis.renderGridLines(canvas)
        rendererLeftYAxis.renderGridLines(canvas)
        rendererRightYAxis.renderGridLines(canvas)
        val saved = canvas.save()
        canvas.clipRect(content)
        for (order in drawOrder) {
            when (order) {
                DrawOrder.BAR -> data.barData?.let { drawBars(canvas, it) }
                DrawOrder.LINE -> data.lineData?.let { drawLines(canvas, it) }
            }
        }
        canvas.restoreToCount(saved)
        rendererLeftYAxis.renderLimitLines(canvas)
        rendererRightYAxis.renderLimitLines(canvas)
        rendererXAxis.renderAxisLabels(canvas)
        rendererLeftYAxis.renderAxisLabels(canvas)
        rendererRightYAxis.renderAxisLabels(canvas)
        if (drawBorders) canvas.drawRect(content, paintOf(Color.BLACK, Paint.Style.STROKE, 1f))
        drawMarker(canvas, data)
    }

    /**
     * Fits the axes to the series (or to the ranges the app fixed), the content area to the view
     * less the room the labels outside it take, and the transformers to both.
     */
    private fun prepare(data: CombinedData) {
        val sets = data.dataSets.filter { it.entries.isNotEmpty() }
        xAxis.calculate(sets.minOfOrNull { it.xMin } ?: 0f, sets.maxOfOrNull { it.xMax } ?: 0f)
        for (axis in listOf(axisLeft, axisRight)) {
            val own = sets.filter { it.axisDependency == axis.axisDependency }
            axis.calculate(own.minOfOrNull { it.yMin } ?: 0f, own.maxOfOrNull { it.yMax } ?: 0f)
        }
        rendererXAxis.computeAxis(xAxis.axisMinimum, xAxis.axisMaximum)
        rendererLeftYAxis.computeAxis(axisLeft.axisMinimum, axisLeft.axisMaximum)
        rendererRightYAxis.computeAxis(axisRight.axisMinimum, axisRight.axisMaximum)

        val minOffset = Utils.convertDpToPixel(15f)
        val fm = rendererXAxis.paintAxisLabels.fontMetrics
        val xLabels = if (xAxis.isEnabled && xAxis.isDrawLabelsEnabled) fm.descent - fm.ascent + Utils.convertDpToPixel(4f) else 0f
        val xLabelsBelow = xAxis.position == XAxis.XAxisPosition.BOTTOM
        viewPortHandler.contentRect.set(
            minOffset + outsideLabelsWidth(axisLeft, rendererLeftYAxis),
            minOffset + if (xLabelsBelow) 0f else xLabels,
            width - minOffset - outsideLabelsWidth(axisRight, rendererRightYAxis),
            height - minOffset - if (xLabelsBelow) xLabels else 0f
        )
        val deltaX = xAxis.axisMaximum - xAxis.axisMinimum
        leftTransformer.prepareMatrixValuePx(xAxis.axisMinimum, deltaX, axisLeft.axisMaximum - axisLeft.axisMinimum, axisLeft.axisMinimum)
        rightTransformer.prepareMatrixValuePx(xAxis.axisMinimum, deltaX, axisRight.axisMaximum - axisRight.axisMinimum, axisRight.axisMinimum)
    }

    private fun outsideLabelsWidth(axis: YAxis, renderer: YAxisRenderer): Float =
        if (axis.isEnabled && axis.isDrawLabelsEnabled && axis.labelPosition == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            axis.getRequiredWidthSpace(renderer.paintAxisLabels)
        } else 0f

    /** Each bar from 0 to its value, barWidth wide and centred on its x, in its series' colour and border. */
    private fun drawBars(c: Canvas, bars: BarData) {
        val content = viewPortHandler.contentRect
        val pts = FloatArray(4)
        val rect = RectF()
        for (set in bars.dataSets) {
            for (e in set.entries) {
                pts[0] = e.x - bars.barWidth / 2
                pts[1] = e.y
                pts[2] = e.x + bars.barWidth / 2
                pts[3] = 0f
                getTransformer(set.axisDependency).pointValuesToPixel(pts)
                rect.set(pts[0], pts[1], pts[2], pts[3])
                rect.sort()
                if (drawBarShadow) c.drawRect(rect.left, content.top, rect.right, content.bottom, paintOf(Color.rgb(215, 215, 215)))
                c.drawRect(rect, paintOf(set.color))
                if (set.barBorderWidth > 0f) c.drawRect(rect, paintOf(set.barBorderColor, Paint.Style.STROKE, set.barBorderWidth))
            }
            drawValues(c, set, positions(set))
        }
    }

    /** Each series as a line through its entries, a circle (with a hole if on) at each, filled below if on. */
    private fun drawLines(c: Canvas, lines: LineData) {
        for (set in lines.dataSets) {
            if (set.entries.isEmpty()) continue
            val pts = positions(set)
            val path = Path()
            path.moveTo(pts[0], pts[1])
            for (i in 2 until pts.size step 2) path.lineTo(pts[i], pts[i + 1])
            if (set.isDrawFilledEnabled) {
                val fill = Path(path)
                fill.lineTo(pts[pts.size - 2], viewPortHandler.contentBottom())
                fill.lineTo(pts[0], viewPortHandler.contentBottom())
                fill.close()
                c.drawPath(fill, paintOf(set.color).apply { alpha = 85 })
            }
            c.drawPath(path, paintOf(set.color, Paint.Style.STROKE, set.lineWidth))
            for (i in pts.indices step 2) {
                c.drawCircle(pts[i], pts[i + 1], set.circleRadius, paintOf(set.circleColor))
                if (set.isDrawCircleHoleEnabled) c.drawCircle(pts[i], pts[i + 1], set.circleRadius / 2, paintOf(Color.WHITE))
            }
            drawValues(c, set, pts)
        }
    }

    /** Each entry's value just above it, when the series has values on. */
    private fun drawValues(c: Canvas, set: DataSet<out Entry>, pts: FloatArray) {
        if (!set.isDrawValuesEnabled) return
        paintOf(Color.BLACK).apply {
            textSize = set.valueTextSize
            textAlign = Paint.Align.CENTER
        }
        val gap = Utils.convertDpToPixel(5f)
        set.entries.forEachIndexed { i, e ->
            c.drawText(valueFormatter.getFormattedValue(e.y), pts[i * 2], pts[i * 2 + 1] - gap, paint)
        }
    }

    /** A line down the content at the highlighted entry, and the marker refreshed for it and drawn there. */
    private fun drawMarker(c: Canvas, data: CombinedData) {
        val h = highlighted ?: return
        val set = data.dataSets.getOrNull(h.dataSetIndex) ?: return
        val e = set.entries.firstOrNull { it.x == h.x && it.y == h.y } ?: return
        val pt = floatArrayOf(e.x, e.y)
        getTransformer(set.axisDependency).pointValuesToPixel(pt)
        c.drawLine(pt[0], viewPortHandler.contentTop(), pt[0], viewPortHandler.contentBottom(),
            paintOf(Color.rgb(255, 187, 115), Paint.Style.STROKE, Utils.convertDpToPixel(0.5f)))
        marker?.apply {
            refreshContent(e, h)
            draw(c, pt[0], pt[1])
        }
    }

    /** The entry whose point is nearest to (x, y) in pixels, over all series; null with none. */
    private fun highlightAt(x: Float, y: Float): Highlight? {
        var best: Highlight? = null
        var bestDistance = Float.MAX_VALUE
        data?.dataSets?.forEachIndexed { index, set ->
            val pts = positions(set)
            set.entries.forEachIndexed { i, e ->
                val distance = hypot(pts[i * 2] - x, pts[i * 2 + 1] - y)
                if (distance < bestDistance) {
                    bestDistance = distance
                    best = Highlight(e.x, e.y, index)
                }
            }
        }
        return best
    }

    /** The series' entries as pixel pairs, against its axis. */
    private fun positions(set: DataSet<out Entry>): FloatArray {
        val pts = FloatArray(set.entries.size * 2)
        set.entries.forEachIndexed { i, e ->
            pts[i * 2] = e.x
            pts[i * 2 + 1] = e.y
        }
        getTransformer(set.axisDependency).pointValuesToPixel(pts)
        return pts
    }

    private fun paintOf(color: Int, style: Paint.Style = Paint.Style.FILL, width: Float = 0f): Paint = paint.apply {
        this.color = color
        this.style = style
        strokeWidth = width
    }
}
