/*
 * Shows a monthly/yearly price toggle and two plan cards, basic and pro. Once the chip group is
 * laid out, its chips get equal widths and the yearly chip gets a discount badge drawn by
 * TextDrawable. Checking a chip swaps the price text. Each card and its radio drive each other: a
 * card click checks its radio, clears the other one and swaps the borders, and a radio that
 * becomes checked clicks its card. Pro is selected when the screen opens.
 */
package com.h2o.activities

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.radiobutton.MaterialRadioButton
import com.h2o.R
import com.h2o.TextDrawable

class SubscriptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_subscription)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val planChipsGroup = findViewById<ChipGroup>(R.id.subscription_plan_chips_group)

        // One badge is set as both the normal and the checked icon, so it stays visible in either
        // state of the yearly chip.
        val textDrawable = TextDrawable()
        textDrawable.setText("12% OFF")
        textDrawable.setTextColor(Color.WHITE)
        textDrawable.setBgColor(Color.parseColor("#00B24A"))
        textDrawable.setTextSize(8f.getSpToPx())

        // Deferred with post because the group's width is still zero in onCreate, before the first
        // layout pass.
        planChipsGroup.post {
            val chipCount = planChipsGroup.childCount

            val containerWidth = planChipsGroup.width
            // Integer division: a 1000 px group with two chips gives 500 px per chip, and any
            // remainder pixel is dropped.
            val targetWidth = containerWidth / chipCount
            val btnYearlyPlan = findViewById<Chip>(R.id.btn_yearly)
            btnYearlyPlan.checkedIcon = textDrawable
            btnYearlyPlan.chipIcon = textDrawable
            btnYearlyPlan.isChipIconVisible = true
            btnYearlyPlan.isCheckedIconVisible = true

            // Puts the badge a quarter of the chip width from the start edge, 125 px for a 500 px
            // chip; the end padding of 48 is in pixels, not dp.
            btnYearlyPlan.iconStartPadding = targetWidth / 4f
            btnYearlyPlan.chipEndPadding = 48f

            for (i in 0 until chipCount) {
                val chip = planChipsGroup.getChildAt(i)
                val params = chip.layoutParams
                params.width = targetWidth
                // Assigning layoutParams again requests a layout, so the new width takes effect.
                chip.layoutParams = params
            }
        }

        val tvSubscriptionPrice = findViewById<TextView>(R.id.tv_subscription_price)
        // Starts on the monthly price. Each chip listener acts only when its chip becomes checked,
        // so the other chip turning unchecked changes nothing.
        tvSubscriptionPrice.text = "$12/month"
        findViewById<Chip>(R.id.btn_yearly).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tvSubscriptionPrice.text = "$1299/year"
            }
        }
        findViewById<Chip>(R.id.btn_monthly).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tvSubscriptionPrice.text = "$12/month"
            }
        }

        findViewById<LinearLayout>(R.id.ll_subscription_basic).setOnClickListener {
            findViewById<MaterialRadioButton>(R.id.radio_subscription_basic).isChecked = true
            findViewById<MaterialRadioButton>(R.id.radio_subscription_pro).isChecked = false
            // Set background for selected plan
            findViewById<LinearLayout>(R.id.ll_subscription_basic).background =
                getDrawable(R.drawable.card_bg_with_blue_border)
            findViewById<LinearLayout>(R.id.ll_subscription_pro).background =
                getDrawable(R.drawable.card_bg_with_grey_border)
        }

        findViewById<LinearLayout>(R.id.ll_subscription_pro).setOnClickListener {
            findViewById<MaterialRadioButton>(R.id.radio_subscription_pro).isChecked = true
            findViewById<MaterialRadioButton>(R.id.radio_subscription_basic).isChecked = false
            // Set background for selected plan
            findViewById<LinearLayout>(R.id.ll_subscription_pro).background =
                getDrawable(R.drawable.card_bg_with_blue_border)
            findViewById<LinearLayout>(R.id.ll_subscription_basic).background =
                getDrawable(R.drawable.card_bg_with_grey_border)
        }

        // The loop stops after one round. The card click sets this radio to true again, and since
        // it is already checked, no new change fires. Clearing the other radio is also ignored,
        // because only the checked state is handled.
        findViewById<MaterialRadioButton>(R.id.radio_subscription_pro).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.ll_subscription_pro).callOnClick()
            }
        }

        findViewById<MaterialRadioButton>(R.id.radio_subscription_basic).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.ll_subscription_basic).callOnClick()
            }
        }

        // Runs after every listener is attached, so pro starts with its radio checked and a blue
        // border, and basic starts grey.
        findViewById<LinearLayout>(R.id.ll_subscription_pro).callOnClick()

        // Set html spanned text for subscription plan content
        findViewById<TextView>(R.id.tv_subscription_plan_content).text =
            HtmlCompat.fromHtml(getString(R.string.subscription_plan_content), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Uses the system display metrics, so the size follows the user's font scale; 8 sp at density
     * 2 and font scale 1 gives 16 px.
     */
    private fun Float.getSpToPx(): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            this,
            Resources.getSystem().displayMetrics
        )
    }
}
