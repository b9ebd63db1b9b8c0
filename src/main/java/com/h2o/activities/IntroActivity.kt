/*
 * Shows the intro layout, pads its root by the system bar insets, and opens OnboardingActivity
 * when Get Started is tapped.
 */
package com.h2o.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.button.MaterialButton
import com.h2o.R
import com.h2o.Utils

class IntroActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setEdgeToEdge(this)
        setContentView(R.layout.activity_intro)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val getStarted: MaterialButton = findViewById(R.id.btnGetStarted)
        getStarted.setOnClickListener {
            val onboardingIntent = Intent(this, OnboardingActivity::class.java)
            // This activity is not finished here, so leaving onboarding with its back button
            // returns to this screen.
            startActivity(onboardingIntent)
        }
    }
}
