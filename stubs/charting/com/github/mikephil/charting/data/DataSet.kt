// Stands in for MPAndroidChart (com.github.mikephil.charting.data), which no registry here serves:
// only the members the app's charts and marker call.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.github.mikephil.charting.utils.Utils

open class Entry(var x: Float, var y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

/**
 * One series: its entries and label, its colour, the y axis it is drawn against, and the bounds of
 * its values that the chart fits its axes to (worked out from the entries as they stand).
 */
abstract class DataSet<T : Entry>(val entries: List<T>, val label: String) :
    IBarLineScatterCandleBubbleDataSet<T> {
    var color = Color.rgb(140, 234, 255)
    var axisDependency = YAxis.AxisDependency.LEFT

    /** Set in dp, kept in pixels. */
    var valueTextSize = Utils.convertDpToPixel(17f)
        set(value) { field = Utils.convertDpToPixel(value) }
    var isDrawValuesEnabled = true
        private set

    override fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }

    val xMin get() = entries.minOfOrNull { it.x } ?: 0f
    val xMax get() = entries.maxOfOrNull { it.x } ?: 0f
    val yMin get() = entries.minOfOrNull { it.y } ?: 0f
    val yMax get() = entries.maxOfOrNull { it.y } ?: 0f
}

/** A series drawn as a line through its entries, with a circle at each. */
class LineDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label) {
    /** Set in dp (0.2 to 10), kept in pixels. */
    var lineWidth = Utils.convertDpToPixel(2.5f)
        set(value) { field = Utils.convertDpToPixel(value.coerceIn(0.2f, 10f)) }

    /** Set in dp, kept in pixels. */
    var circleRadius = Utils.convertDpToPixel(8f)
        set(value) { field = Utils.convertDpToPixel(value) }

    private var mCircleColor = Color.rgb(140, 234, 255)
    val circleColor: Int get() = mCircleColor

    var isDrawFilledEnabled = false
        private set
    var isDrawCircleHoleEnabled = true
        private set

    fun setCircleColor(color: Int) { mCircleColor = color }
    fun setDrawFilled(filled: Boolean) { isDrawFilledEnabled = filled }
    fun setDrawCircleHole(enabled: Boolean) { isDrawCircleHoleEnabled = enabled }
}

/** A series drawn as a bar from 0 up to each entry. */
class BarDataSet(entries: List<BarEntry>, label: String) : DataSet<BarEntry>(entries, label) {
    var barBorderColor = Color.BLACK

    /** In pixels; no border at 0. */
    var barBorderWidth = 0f
}
