/*
 * Shows the onboarding rules screen, with a bulleted rule list, an underlined link that overlays
 * DoItLaterFragment, a back button, and a button that moves on to DaysOnboardingActivity. Starting
 * setup sets the onboarding state manager's isInitialized flag, then closes this screen together
 * with the activities beneath it.
 */
package com.h2o.activities

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.button.MaterialButton
import com.h2o.R
import com.h2o.fragments.DoItLaterFragment
import com.h2o.utils.OnboardingStateManager

class ProOnboardingActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    setContentView(R.layout.activity_pro_onboarding)
    // Pads the root view by the system bar insets, because edge-to-edge drawing would otherwise
    // put content under the status and navigation bars.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
      val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
      insets
    }
    val manager = OnboardingStateManager(this)

    showRules()

    findViewById<TextView>(R.id.tv_do_it_later)
      .paintFlags = findViewById<TextView>(R.id.tv_do_it_later).paintFlags or Paint.UNDERLINE_TEXT_FLAG

    // The fragment goes into the root container and is recorded on the back stack, so Back removes
    // it and returns to the rules.
    findViewById<TextView>(R.id.tv_do_it_later).setOnClickListener {
      supportFragmentManager
        .beginTransaction()
        .replace(R.id.main, DoItLaterFragment.newInstance(), "H2O DoItLaterFragment")
        .addToBackStack(null)
        .commit()
    }

    findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
      finish()
    }

    findViewById<MaterialButton>(R.id.btnBeginSetup).setOnClickListener {
      startActivity(Intent(this, DaysOnboardingActivity::class.java))
      manager.isInitialized = true
      // Finishes this activity and those below it in the task with the same affinity, so Back from
      // the days screen does not lead back into onboarding.
      finishAffinity()
    }
  }

  /**
   * This method will render the rules
   */
  fun showRules() {
    val builder = SpannableStringBuilder()

    val rules = listOf(
      "Each onboarding day must start first thing in the morning when you wake up.",
      "Each Onboarding Day must be completed from start to end without interruption.",
      "If an Onboarding Day is interrupted, you must repeat it.",
      "Do not shower with the H2O Wearable device.",
    )

    // Holds the offset where the current rule begins in builder, so each bullet span covers only
    // that rule's text.
    var start = 0
    rules.forEachIndexed { index, line ->
      val end = start + line.length
      builder.append(line)
      // The 24 is the pixel gap between the bullet and the text.
      builder.setSpan(BulletSpan(24), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

      // A newline goes only between rules, so there is no trailing blank line, and start skips
      // past it. For example, a 10-character first rule spans 0 to 10 and the next rule begins at
      // 11.
      if (index < rules.lastIndex) {
        builder.append("\n")
        start = end + 1
      }
    }

    val rulesTextView = findViewById<TextView>(R.id.tv_rules)
    // Adds 12 pixels of extra space between lines and keeps the line height multiplier at 1.
    rulesTextView.setLineSpacing(12f, 1f)
    rulesTextView.text = builder
  }
}
