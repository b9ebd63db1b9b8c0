/*
 * Shows a session overview that either forwards at once to the schedule or waits for the user to
 * confirm validation. The persisted flag in OnboardingStateManager decides which. The validate
 * button sets that flag and then replaces R.id.main with ScheduleFragment, so any later creation
 * of this fragment's view takes the early forward. Both the on-screen back button and system back
 * remove this fragment from its parent manager rather than popping a back stack.
 */
package com.h2o.fragments

import android.os.Build
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.h2o.R
import com.h2o.utils.OnboardingStateManager
import com.h2o.view.CircularTimerView

class SessionOverviewFragment : Fragment() {
    companion object {
        const val TAG = "H2O SessionOverviewFragment"

        @JvmStatic
        fun newInstance() = SessionOverviewFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the slide-in applies when the fragment is first added, before any
        // view exists.
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.slide_right)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_session_overview, container, false)

        val imgTemp = view.findViewById<ImageView>(R.id.main_image)
        val context = requireContext()

        // Already validated: go straight to the schedule
        val onboardingStateManager = OnboardingStateManager(context)
        // The replace is committed asynchronously, so the rest of this method still runs, wires
        // the listeners and returns the view even when forwarding.
        if (onboardingStateManager.uploadedAndValidated) {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.main,
                    ScheduleFragment.newInstance(),
                    "H2O ScheduleFragment"
                ).commit()
        }

        val btnBack = view.findViewById<ImageButton>(R.id.btnBack)
        btnBack.setOnClickListener {
            // No back stack entry is involved; the fragment is simply removed, revealing whatever
            // sits under it in its container.
            parentFragmentManager.beginTransaction().remove(this).commit()
        }

        // Bound to viewLifecycleOwner, so the callback is dropped when this view is destroyed. It
        // is enabled from the start, so it intercepts system back for as long as the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    this@SessionOverviewFragment.parentFragmentManager.beginTransaction()
                        .remove(this@SessionOverviewFragment)
                        .commit()
                }
            })

        // The ambient and spot shadow colour setters exist only from API 28 (P); older devices
        // keep the default shadow colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            imgTemp.outlineAmbientShadowColor = ContextCompat.getColor(requireActivity(), R.color.slider_thumb)
            imgTemp.outlineSpotShadowColor = ContextCompat.getColor(requireActivity(), R.color.slider_thumb)
        }

        val circleTimer = view.findViewById<CircularTimerView>(R.id.recording_progress)
        // The ring is given a fixed fraction here, not a value read from any session data.
        circleTimer.setProgress(0.79f)

        val btnValidate = view.findViewById<MaterialButton>(R.id.btn_retry_uploading)
        btnValidate.setOnClickListener {
            // The flag is written before navigating, so re-creating this fragment's view takes the
            // early branch above.
            onboardingStateManager.uploadedAndValidated = true

            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.main,
                    ScheduleFragment.newInstance(),
                    "H2O ScheduleFragment"
                ).commit()
        }

        return view
    }
}
