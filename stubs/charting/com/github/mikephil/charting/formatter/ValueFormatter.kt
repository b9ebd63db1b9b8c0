// Stands in for MPAndroidChart (com.github.mikephil.charting.formatter), which no registry here
// serves: only the members the app's charts call and override.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import java.text.DecimalFormat

/** Turns values into text; the app overrides getAxisLabel for its axes. */
abstract class ValueFormatter {
    /** An axis label's text: the value itself unless a subclass says otherwise. */
    open fun getAxisLabel(value: Float, axis: AxisBase?): String = getFormattedValue(value)

    /** A value's text with at most one decimal, so 85f reads "85" and 8.5f "8.5". */
    open fun getFormattedValue(value: Float): String = DecimalFormat("0.#").format(value)
}
