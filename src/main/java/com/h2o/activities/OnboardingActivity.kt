/*
 * Walks the user through three fixed onboarding pages in a ViewPager2, with a circle indicator,
 * and then sends them to LoginActivity. The pages are built inline as OnboardingData and handed to
 * OnboardingAdapter. Next moves one page forward until the last page, where it opens login the
 * same way Skip does. The back button only finishes this screen.
 */
package com.h2o.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.h2o.R
import com.h2o.Utils
import com.h2o.adapters.OnboardingAdapter
import com.h2o.data.OnboardingData
import me.relex.circleindicator.CircleIndicator3

class OnboardingActivity : AppCompatActivity() {

    private lateinit var adapter: OnboardingAdapter
    lateinit var skipButton: Button
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setEdgeToEdge(this)
        setContentView(R.layout.activity_onboarding)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        skipButton = findViewById(R.id.btnSkip)
        // The Skip button's background is cleared in code, so only its text shows.
        skipButton.setBackgroundColor(Color.TRANSPARENT)

        skipButton.setOnClickListener {
            val loginIntent = Intent(this, LoginActivity::class.java)
            startActivity(loginIntent)
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity, such as the intro screen. Pressing back from login therefore cannot return
            // to onboarding.
            finishAffinity()
        }

        val btnBack: ImageButton = findViewById(R.id.btnBack)
        btnBack.setOnClickListener {
            finish()
        }

        // Every page uses the same drawable. The four trailing strings are empty except on the
        // second page, which passes "Trend Analysis" and "Hydration Insights".
        val items = listOf(
            OnboardingData(
                R.drawable.img_analytics,
                "Importance of Hydration",
                "Fluid deficits can impair cognitive and physical performance, leading to potential health risks. Early detection and timely intervention are important to optimize health & performance.",
                "",
                "",
                "",
                ""
            ),
            OnboardingData(
                R.drawable.img_analytics,
                "Real-Time Hydration Monitoring",
                "H2O provides immediate and accurate hydration feedback, enabling proactive intervention to reduce the risk of dehydration.",
                "Trend Analysis",
                "",
                "Hydration Insights",
                ""
            ),
            OnboardingData(
                R.drawable.img_analytics,
                "The H2O Difference",
                "H2O’s patented technology uses photoplethysmography (PPG) to deliver real-time, personalized hydration insights, surpassing competitors that rely on lagging and inconsistent methods like sweat, saliva, and urine analysis.",
                "",
                "",
                "",
                ""
            )
        )

        adapter = OnboardingAdapter(items)

        viewPager = findViewById(R.id.viewPager)
        // A limit of 3 is at least the page count minus one, so all three pages stay built and
        // swiping does not recreate their views.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = adapter

        val indicator = findViewById<CircleIndicator3>(R.id.indicator)
        // Binds the dots to the pager so the highlighted dot follows the current page.
        indicator.setViewPager(viewPager)

        // Advance to the next page, or go to login after the last one
        val btnNext: MaterialButton = findViewById(R.id.btnNext)
        btnNext.setOnClickListener {
            // With three items, pages 0 and 1 advance because 1 < 3 and 2 < 3. On page 2 the check
            // 3 < 3 fails, so login opens.
            if (viewPager.currentItem + 1 < adapter.itemCount) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                val loginIntent = Intent(this, LoginActivity::class.java)
                startActivity(loginIntent)
                // As with Skip, login replaces this screen and those below it, so back cannot
                // return to onboarding.
                finishAffinity()
            }
        }
    }
}
