/*
 * A horizontal tab strip whose first three children, which must be ImageViews, become tap targets
 * once inflation finishes. Tapping child n slides the whole layout, not a single child, left by n
 * widths of the first child over 300 ms with deceleration. selectedIndex tracks the current
 * position, so tapping the selected child does nothing.
 */
package com.h2o.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

class BottomNavigation @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : RelativeLayout(context, attrs, defStyleAttr) {

        private var selectedIndex = 0
        private lateinit var child1: ImageView
        private lateinit var child2: ImageView
        private lateinit var child3: ImageView

        override fun onFinishInflate() {
            super.onFinishInflate()
            child1 = getChildAt(0) as ImageView
            child2 = getChildAt(1) as ImageView
            child3 = getChildAt(2) as ImageView

            initClickListeners()
        }

        private fun initClickListeners() {
            listOf(child1, child2, child3).forEachIndexed { index, view ->
                view.setOnClickListener { moveToChild(index) }
            }
        }

        private fun moveToChild(index: Int) {
            if (index == selectedIndex) return

            // Example: with a first child 120 px wide, index 2 gives translationX -240.
            val to = -child1.width * index
            animate()
                .translationX(to.toFloat())
                .setDuration(300L)
                .setInterpolator(DecelerateInterpolator())
                .start()

            selectedIndex = index
        }
    }
