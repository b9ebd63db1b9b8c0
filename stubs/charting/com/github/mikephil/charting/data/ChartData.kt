// Stands in for MPAndroidChart (com.github.mikephil.charting.data), which no registry here serves:
// only the members the app's charts call.
package com.github.mikephil.charting.data

/** The series of one kind that a chart draws. */
abstract class ChartData<T : DataSet<out Entry>>(vararg sets: T) {
    private val mDataSets = sets.toMutableList()
    open val dataSets: List<T> get() = mDataSets

    fun addDataSet(d: T) { mDataSets.add(d) }

    /** Sets the size, in dp, of the value texts of every series. */
    fun setValueTextSize(size: Float) {
        for (set in dataSets) set.valueTextSize = size
    }
}

class LineData(vararg dataSets: LineDataSet) : ChartData<LineDataSet>(*dataSets)

class BarData(vararg dataSets: BarDataSet) : ChartData<BarDataSet>(*dataSets) {
    /** In x units, as in the library: 0.85 leaves a gap between bars one unit apart. */
    var barWidth = 0.85f
}

/** The line and the bar series of a CombinedChart; each setData replaces only its own kind. */
class CombinedData : ChartData<DataSet<out Entry>>() {
    var lineData: LineData? = null
        private set
    var barData: BarData? = null
        private set

    fun setData(data: LineData) { lineData = data }
    fun setData(data: BarData) { barData = data }

    /** Lines first, then bars; a Highlight's dataSetIndex counts in this order. */
    override val dataSets: List<DataSet<out Entry>>
        get() = lineData?.dataSets.orEmpty() + barData?.dataSets.orEmpty()
}
