package com.h2o

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The committed R classes must reach run time and match the compiled resources: MainActivity's
 * layout inflates under the app theme, its views come out under the committed ids, and
 * RecyclerView reads its attributes through the committed androidx.recyclerview.R.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun mainLayoutInflatesUnderTheCommittedIds() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Base_Theme_H2o)
        val main = LayoutInflater.from(context).inflate(R.layout.activity_main, null)
        assertTrue(main.findViewById<View>(R.id.fragment_container) is FrameLayout)
        assertTrue(main.findViewById<View>(R.id.bottomNavigationView) is RecyclerView)
    }
}
