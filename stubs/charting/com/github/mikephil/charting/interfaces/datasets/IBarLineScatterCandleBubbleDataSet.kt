// Stands in for MPAndroidChart (com.github.mikephil.charting.interfaces.datasets), which no
// registry here serves: only the member the app calls.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

/** What line and bar series share for the app: whether their values are written at each point. */
interface IBarLineScatterCandleBubbleDataSet<T : Entry> {
    fun setDrawValues(enabled: Boolean)
}
