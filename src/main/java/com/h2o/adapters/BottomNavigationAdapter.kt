/*
 * Shows bottom navigation items in a RecyclerView with one selected index. The selected row shows
 * its label, its selected icon and an animated pill, while the other rows show only their plain
 * icon. A tap moves selectedIndex, re-binds the old and new rows, and reports the new index
 * through onItemSelected. lastPosition carries over between binds and chooses the direction of the
 * pill animation.
 */
package com.h2o.adapters

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.h2o.R
import com.h2o.data.BottomNavigationData

class BottomNavigationAdapter(
    private val context: Context,
    private val items: List<BottomNavigationData>,
    private var selectedIndex: Int = 1,
    private val onItemSelected: (Int) -> Unit
) : RecyclerView.Adapter<BottomNavigationAdapter.NavViewHolder>() {

    /**
     * This is the position of the last animated pill. It starts at -1, so the first animation
     * always plays slide_left.
     */
    private var lastPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bottom_navigation, parent, false)

        // Each row gets the parent's measured width divided by 3.3, so a 1080 px parent gives 327
        // px rows. If the parent has not been measured yet, the width is 0.
        val itemWidth = (parent.measuredWidth / 3.3).toInt()
        // Apply dynamic width
        val params = RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = params

        return NavViewHolder(view)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {

        // The new position is compared with the previous animated one. Going from 1 to 2 plays
        // slide_left, going from 2 to 0 plays slide_right, and then the new position is recorded.
        if (position > lastPosition) {
            val animation =
                AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.slide_left)
            viewToAnimate.startAnimation(animation)
        } else {
            val animation =
                AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.slide_right)
            viewToAnimate.startAnimation(animation)
        }

        lastPosition = position
    }

    override fun onBindViewHolder(holder: NavViewHolder, position: Int) {
        val isSelected = position == selectedIndex

        Log.e("TAG", "onBindViewHolder: ")
        holder.icon.setImageResource(items[position].resId)
        holder.label.text = items[position].title
        holder.label.visibility = if (isSelected) View.VISIBLE else View.GONE
        holder.icon.setImageResource(
            if (isSelected) items[position].selectedResId else items[position].resId
        )

        if (isSelected) {
            holder.highlight.gravity = Gravity.CENTER_VERTICAL
            holder.pill.visibility = View.VISIBLE
            // Only the selected row animates, so lastPosition follows successive selections rather
            // than every bound row.
            holder.bind(position)
        } else {
            holder.highlight.gravity = Gravity.CENTER
            holder.pill.visibility = View.GONE
        }

        holder.highlight.setOnClickListener {
            val oldIndex = selectedIndex
            // Tapping the row that is already selected does nothing. Otherwise both positions are
            // marked changed, so the next binds hide the old pill and show the new one; by then
            // selectedIndex already holds the new value.
            if (oldIndex != position) {
                notifyItemChanged(oldIndex)
                selectedIndex = position
                notifyItemChanged(selectedIndex)
                onItemSelected(position)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    inner class NavViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val highlight: LinearLayout = view.findViewById(R.id.highlight)
        val icon: ImageView = view.findViewById(R.id.icon)
        val label: TextView = view.findViewById(R.id.label)
        val pill: View = view.findViewById(R.id.pill)

        fun bind(position: Int) {
            setAnimation(pill, position)
        }
    }
}
