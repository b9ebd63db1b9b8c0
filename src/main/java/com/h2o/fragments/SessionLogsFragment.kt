/*
 * Shows the onboarding session log with one row per day. Each day's action link opens
 * RescheduleFragment in the activity's fragment_container, and the transaction is added to the
 * back stack so the back button's popBackStack returns here. The day 4 and day 5 rows launch
 * DaysOnboardingActivity instead. The status map pairs each status key with a drawable resource ID
 * and a text color.
 */
package com.h2o.fragments

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.h2o.R
import com.h2o.activities.DaysOnboardingActivity

class SessionLogsFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Maps each status key ("completed", "pending", "ongoing") to a background drawable resource
     * ID and a hex color string; the inner values are typed Any, so a reader must cast them to Int
     * or String.
     */
    val status: Map<String, Map<String, Any>> = mapOf(
        "completed" to mapOf(
            "backgroundDrawable" to R.drawable.bg_onboarding_completed,
            "textColor" to "#008236"
        ),
        "pending" to mapOf(
            "backgroundDrawable" to R.drawable.bg_onboarding_pending,
            "textColor" to "#826c00"
        ),
        "ongoing" to mapOf(
            "backgroundDrawable" to R.drawable.bg_onboarding_ongoing,
            "textColor" to "#757879"
        )
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_session_logs, container, false)

        val btnBack: ImageButton = view.findViewById(R.id.btnBack)

        btnBack.setOnClickListener {
            // Pops the activity-level back stack, which undoes the most recent transaction that
            // was added with addToBackStack.
            requireActivity().supportFragmentManager.popBackStack()
        }

        val tvActionDay1: TextView = view.findViewById(R.id.tv_action_day_1)
        // OR-ing in the underline flag keeps any paint flags already set on the view.
        tvActionDay1.paintFlags = tvActionDay1.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvActionDay1.setOnClickListener {
            // All five day links open the same new RescheduleFragment with no arguments, so
            // nothing passed on tells it which day was tapped.
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, RescheduleFragment.newInstance(), "H2O RescheduleFragment").addToBackStack(
                    null
                ).commit()
        }
        val tvActionDay2: TextView = view.findViewById(R.id.tv_action_day_2)
        tvActionDay2.paintFlags = tvActionDay2.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvActionDay2.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, RescheduleFragment.newInstance(), "H2O RescheduleFragment").addToBackStack(null)
                .commit()
        }
        val tvActionDay3: TextView = view.findViewById(R.id.tv_action_day_3)
        tvActionDay3.paintFlags = tvActionDay3.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvActionDay3.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, RescheduleFragment.newInstance(), "H2O RescheduleFragment").addToBackStack(null)
                .commit()
        }
        val tvActionDay4: TextView = view.findViewById(R.id.tv_action_day_4)
        tvActionDay4.paintFlags = tvActionDay4.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvActionDay4.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, RescheduleFragment.newInstance(), "H2O RescheduleFragment").addToBackStack(null)
                .commit()
        }
        val tvActionDay5: TextView = view.findViewById(R.id.tv_action_day_5)
        tvActionDay5.paintFlags = tvActionDay5.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvActionDay5.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, RescheduleFragment.newInstance(), "H2O RescheduleFragment").addToBackStack(null)
                .commit()
        }

        // The whole row for day 4 or day 5 is clickable, separate from that row's underlined
        // action text.
        view.findViewById<RelativeLayout>(R.id.layout_day_4).setOnClickListener {
            goToDaysOnboardingActivity()
        }

        view.findViewById<RelativeLayout>(R.id.layout_day_5).setOnClickListener {
            goToDaysOnboardingActivity()
        }

        return view
    }

    fun goToDaysOnboardingActivity() {
        // Starts the activity without extras and does not finish the current one, so back returns
        // to this screen.
        val intent = Intent(requireContext(), DaysOnboardingActivity::class.java)
        startActivity(intent)
    }

    companion object {

        /**
         * Differs from the tag string used for the RescheduleFragment transactions.
         */
        const val TAG = "H2O SessionLogsFragment"

        @JvmStatic
        fun newInstance() = SessionLogsFragment()
    }
}
