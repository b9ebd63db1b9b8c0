/*
 * Shows the notification settings screen and hides the host activity's bottom navigation while it
 * is on screen. The bar is hidden in onResume and shown again in onStop. The back button and the
 * underlined cancel text both pop the activity's fragment back stack.
 */
package com.h2o.fragments

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.h2o.R

class NotificationSettingsFragment : Fragment() {

    companion object {
        const val TAG = "H2O NotificationSettingsFragment"

        @JvmStatic
        fun newInstance(): NotificationSettingsFragment {
            return NotificationSettingsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the bar is hidden again each time the user comes back to
        // this screen.
        requireActivity().findViewById<View>(R.id.bottomNavigationView).visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // The bar is restored in onStop, not in onPause, so it stays hidden while this screen is
        // paused but still visible.
        requireActivity().findViewById<View>(R.id.bottomNavigationView).visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_notification_settings, container, false)
        val btnBack: ImageButton = view.findViewById(R.id.btnBack)
        btnBack.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        // OR adds the underline flag and keeps the paint flags the view already has.
        tvCancel.paintFlags = tvCancel.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvCancel.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }


        return view
    }
}
