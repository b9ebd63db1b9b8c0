/*
 * Final onboarding screen, which slides in from the right. If OnboardingStateManager already
 * reports onboarding finished when the view is created, it starts MainActivity and finishes the
 * host activity at once. Otherwise the dashboard button sets that flag and does the same hand-off.
 * The back button only pops the activity's back stack. On Android P and later the main image's
 * shadow colours are tinted.
 */
package com.h2o.fragments

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.h2o.MainActivity
import com.h2o.R
import com.h2o.utils.OnboardingStateManager

class ProtocolCompleteFragment : Fragment() {

    companion object {
        const val TAG = "H2O ProtocolCompleteFragment"
        @JvmStatic
        fun newInstance(): ProtocolCompleteFragment {
            return ProtocolCompleteFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = TransitionInflater.from(requireContext())
        // Set in onCreate, before the view exists, so the slide applies when the fragment is
        // added.
        enterTransition = inflater.inflateTransition(R.transition.slide_right)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_protocol_complete, container, false)

        val btnBack: ImageButton = view.findViewById(R.id.btnBack)
        btnBack.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        val stateManager = OnboardingStateManager(requireActivity())
        // This is checked every time the view is created. A user who already finished onboarding
        // is sent on without using the button. The layout is still inflated and returned
        // afterwards.
        if (stateManager.onboardingFinished) {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            startActivity(intent)
            // Finishing the host activity removes it from the task, so pressing back from
            // MainActivity does not return to onboarding.
            requireActivity().finish()
        }

        val main_image: ImageView = view.findViewById(R.id.main_image)
        // The outline shadow colour properties exist only from API 28, so older devices keep the
        // default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            main_image.outlineAmbientShadowColor = ContextCompat.getColor(requireActivity(), R.color.slider_thumb)
            main_image.outlineSpotShadowColor = ContextCompat.getColor(requireActivity(), R.color.slider_thumb)
        }

        view.findViewById<MaterialButton>(R.id.btn_dashboard).setOnClickListener {
            // The flag is stored before the launch, so a later creation of this fragment takes the
            // early redirect above.
            stateManager.onboardingFinished = true
            val intent = Intent(requireActivity(), MainActivity::class.java)
            startActivity(intent)
            requireActivity().finish()
        }

        return view
    }
}
