/*
 * Inflates the analytics screen and, once the chip group has been laid out, gives each chip an
 * equal share of the group's width. The three metric labels start with hourly wording. A
 * checked-state listener on the group then rewrites them with hourly, daily or weekly text,
 * depending on which chip is checked. The hourly chip is checked after that listener is attached.
 * The companion factory builds an instance with an empty arguments bundle.
 */
package com.h2o.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.chip.ChipGroup
import com.h2o.R

class AnalyticsFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_analytics, container, false)

        val chipsGroup = view.findViewById<ChipGroup>(R.id.analytics_chips_group)

        // Runs after layout so the group's width is known and can be split evenly among the chips
        chipsGroup.post {

            val chipCount = chipsGroup.childCount
            // Integer division drops any remainder, so a 1000 px group with 3 chips gives each
            // chip 333 px and leaves 1 px unused.
            val chipWidth = chipsGroup.width / chipCount

            for (i in 0 until chipCount) {
                val chip = chipsGroup.getChildAt(i)
                val lp = chip.layoutParams
                lp.width = chipWidth
                // Reassigning the params, rather than only mutating them, makes the chip request a
                // new layout with the new width.
                chip.layoutParams = lp
            }

            view.findViewById<TextView>(R.id.tv_avg_hydration).text = "Hourly Avg Hydration"
            view.findViewById<TextView>(R.id.tv_water_intake).text = "Hourly Water Intake"
            view.findViewById<TextView>(R.id.avg_heart_rate).text = "Hourly Avg Heart Rate"

            chipsGroup.setOnCheckedStateChangeListener { _, _ ->
                val checkedId = chipsGroup.checkedChipId
                // The when has no else branch, so any other checked id, including none, leaves the
                // labels as they were.
                when (checkedId) {
                    R.id.btn_hourly -> {
                        view.findViewById<TextView>(R.id.tv_avg_hydration).text = "Hourly Avg Hydration"
                        view.findViewById<TextView>(R.id.tv_water_intake).text = "Hourly Water Intake"
                        view.findViewById<TextView>(R.id.avg_heart_rate).text = "Hourly Avg Heart Rate"
                    }
                    R.id.btn_daily -> {
                        view.findViewById<TextView>(R.id.tv_avg_hydration).text = "Daily Avg Hydration"
                        view.findViewById<TextView>(R.id.tv_water_intake).text = "Daily Water Intake"
                        view.findViewById<TextView>(R.id.avg_heart_rate).text = "Daily Avg Heart Rate"
                    }
                    R.id.btn_weekly -> {
                        view.findViewById<TextView>(R.id.tv_avg_hydration).text = "Weekly Avg Hydration"
                        view.findViewById<TextView>(R.id.tv_water_intake).text = "Weekly Water Intake"
                        view.findViewById<TextView>(R.id.avg_heart_rate).text = "Weekly Avg Heart Rate"
                    }
                }
            }
            chipsGroup.check(R.id.btn_hourly)
        }
            // The view is returned at once; the posted block runs later on the main thread, after
            // the first layout pass.
            return view
    }


    companion object {

        const val TAG = "H2O AnalyticsFragment"

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AnalyticsFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
