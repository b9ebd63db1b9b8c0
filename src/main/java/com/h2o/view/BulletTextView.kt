/*
 * Shows a list of strings as bulleted lines, one per line, each with a BulletSpan of the given gap
 * and color. Items come either from a string array resource named by the bulletItems XML
 * attribute, read once in init, or from code through setBulletItems, which replaces the current
 * text.
 */
package com.h2o.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.h2o.R

/*
    bulletItems: for xml file
    bulletGapWidth: indent
    bulletColor: obv color of bullet items
 */
class BulletTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.BulletTextView,
            0,0
        )

        // Read from attrs
        val arrayResId = typedArray.getResourceId(
            R.styleable.BulletTextView_bulletItems, 0)

        // Without bulletItems, the gap and color attributes are never read and the text set in XML
        // is kept.
        if (arrayResId != 0) {
            val itemsArray = typedArray.resources.obtainTypedArray(arrayResId)
            val items = mutableListOf<String>()
            for (i in 0 until itemsArray.length()) {
                val item = itemsArray.getString(i)
                // A null array entry becomes an empty string, so it still takes a line and a
                // bullet.
                items.add(item ?: "")
            }
            itemsArray.recycle()

            val gap = typedArray.getDimensionPixelSize(
                R.styleable.BulletTextView_bulletGapWidth, 20
            )
            val color = typedArray.getColor(
                R.styleable.BulletTextView_bulletColor, this.currentTextColor
            )

            setBulletItems(items, gap, color)
        }

        typedArray.recycle()
    }

    // need another function to set it (programmatically)
    fun setBulletItems(items: List<String>, gapWidth: Int = 20, color: Int = currentTextColor) {
        val ssb = SpannableStringBuilder()

        items.forEachIndexed{index, item ->
            val start = ssb.length
            ssb.append(item)

            // The span covers only the item text, and the newline is appended after it, so the
            // newline stays outside the span.
            ssb.setSpan(
                BulletSpan(gapWidth, color),
                start,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            if (index < items.size - 1) {
                ssb.append("\n")
            }
        }
        text = ssb
    }
}
