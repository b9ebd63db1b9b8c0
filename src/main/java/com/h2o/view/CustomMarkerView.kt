/*
 * Chart marker that, for a highlighted entry, finds the hydration, water-intake and heart-rate
 * values sharing its x position in the three lists it was given and writes them to its three
 * labels. Lookups match x exactly and fall back to 0 when a list has no entry there. getOffset
 * places the marker centred above the touched point.
 */
package com.h2o.view

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.h2o.R

class CustomMarkerView(
    context: Context,
    layoutResource: Int,
    private val hydrationEntries: List<Entry>,
    private val waterIntakeEntries: List<BarEntry>,
    private val heartRateEntries: List<Entry>
) : MarkerView(context, layoutResource) {

    /**
     * The labels are resolved once from the inflated marker layout, which must contain these ids.
     */
    private val tvHydration: TextView = findViewById(R.id.valueHydration)
    private val tvWaterIntake: TextView = findViewById(R.id.valueWaterIntake)
    private val tvHeartRate: TextView = findViewById(R.id.valueHeartRate)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e != null) {
            val x = e.x // Get the current highlighted x position

            // Find Hydration value for the selected x
            val hydrationValue = hydrationEntries.find { it.x == x }?.y ?: 0f

            // Find Water Intake value for the selected x
            val waterIntakeValue = (waterIntakeEntries.find { it.x == x }?.y ?: 0f) * 10

            // Find Heart Rate value for the selected x
            val heartRateValue = heartRateEntries.find { it.x == x }?.y ?: 0f

            // Update UI
            tvHydration.text = "$hydrationValue%"
            // The bar value is scaled by ten before display, e.g. a bar of 25 shows 250.0ml, while
            // an x missing from the list shows 0.0ml.
            tvWaterIntake.text = "${waterIntakeValue}ml"
            tvHeartRate.text = "$heartRateValue BPM"
        }
        // With a null entry the labels keep their previous text, and the superclass refresh still
        // runs.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point, e.g. a 200x100 marker is drawn from (-100,-100).
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }
}
