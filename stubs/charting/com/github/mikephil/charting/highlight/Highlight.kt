// Stands in for MPAndroidChart (com.github.mikephil.charting.highlight), which no registry here
// serves: only what the app's charts and marker use.
package com.github.mikephil.charting.highlight

/** The highlighted entry: its values and the index of its series in the chart's data. */
class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
