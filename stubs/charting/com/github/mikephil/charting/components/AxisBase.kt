// Stands in for MPAndroidChart (com.github.mikephil.charting.components), which no registry here
// serves: only the members the app's charts and renderers call.
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.Utils

/** What every part of a chart has: an on/off switch and a horizontal offset for its text. */
abstract class ComponentBase {
    var isEnabled = true

    /** Set in dp, kept in pixels. */
    var xOffset = Utils.convertDpToPixel(5f)
        set(value) { field = Utils.convertDpToPixel(value) }
}

/** The chart's description text. Both of the app's charts switch it off; the stand-in draws none. */
class Description : ComponentBase()

/** The key of the series. The app switches it off or has no series in it; the stand-in draws none. */
class Legend : ComponentBase()

/**
 * An axis: its range (fixed by the app, or else taken from the data), where its labels fall
 * (mEntries, worked out by its renderer), their text, what is drawn of it, and its limit lines.
 */
abstract class AxisBase : ComponentBase() {
    @JvmField var mEntries = FloatArray(0)
    @JvmField var mEntryCount = 0

    var valueFormatter: ValueFormatter = object : ValueFormatter() {}

    /** The smallest step between labels; setting it switches it on, as in the library. */
    var granularity = 1f
        set(value) { field = value; isGranularityEnabled = true }
    var isGranularityEnabled = false

    /** How many labels to aim for, kept within 2..25 as in the library. */
    var labelCount = 6
        set(value) { field = value.coerceIn(2, 25) }

    private var mAxisMinimum = 0f
    private var mAxisMaximum = 0f
    private var customAxisMin = false
    private var customAxisMax = false
    var axisMinimum: Float
        get() = mAxisMinimum
        set(value) { customAxisMin = true; mAxisMinimum = value }
    var axisMaximum: Float
        get() = mAxisMaximum
        set(value) { customAxisMax = true; mAxisMaximum = value }

    var isDrawGridLinesEnabled = true
        private set
    var isDrawAxisLineEnabled = true
        private set
    var isDrawLabelsEnabled = true
        private set

    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
    fun setDrawAxisLine(enabled: Boolean) { isDrawAxisLineEnabled = enabled }
    fun setDrawLabels(enabled: Boolean) { isDrawLabelsEnabled = enabled }

    private val mLimitLines = ArrayList<LimitLine>()
    val limitLines: List<LimitLine> get() = mLimitLines

    fun addLimitLine(l: LimitLine) { mLimitLines.add(l) }
    fun removeAllLimitLines() { mLimitLines.clear() }

    /** The text of label [index], through the formatter. */
    fun getFormattedLabel(index: Int): String =
        if (index in 0 until mEntryCount) valueFormatter.getAxisLabel(mEntries[index], this) else ""

    /** Takes the range from the data, except the ends the app has fixed; an empty range is widened by 1 each way. */
    fun calculate(dataMin: Float, dataMax: Float) {
        if (!customAxisMin) mAxisMinimum = dataMin
        if (!customAxisMax) mAxisMaximum = dataMax
        if (mAxisMinimum == mAxisMaximum) {
            mAxisMinimum -= 1f
            mAxisMaximum += 1f
        }
    }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    /** The side of the content the labels and the axis line are on; TOP as in the library. */
    var position = XAxisPosition.TOP
}

/** A y axis, on the left or the right side of the content, with its labels outside or inside it. */
class YAxis(val axisDependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }
    enum class YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    var labelPosition = YAxisLabelPosition.OUTSIDE_CHART
        private set
    var isDrawZeroLineEnabled = false
        private set

    fun setPosition(pos: YAxisLabelPosition) { labelPosition = pos }
    fun setDrawZeroLine(enabled: Boolean) { isDrawZeroLineEnabled = enabled }

    /** The width the labels take beside the content: the widest label and the offset on both sides. */
    fun getRequiredWidthSpace(p: Paint): Float =
        (0 until mEntryCount).maxOfOrNull { p.measureText(getFormattedLabel(it)) }.orZero() + xOffset * 2

    private fun Float?.orZero() = this ?: 0f
}

/** A line across the content at a value of its axis, with an optional label. */
class LimitLine(val limit: Float, var label: String = "") : ComponentBase() {
    /** Set in dp (0.2 to 12), kept in pixels. */
    var lineWidth = Utils.convertDpToPixel(2f)
        set(value) { field = Utils.convertDpToPixel(value.coerceIn(0.2f, 12f)) }
    var lineColor = Color.rgb(237, 91, 91)
    var dashPathEffect: DashPathEffect? = null
        private set

    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        dashPathEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }
}
