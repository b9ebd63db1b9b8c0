/*
 * Builds onboarding pages from OnboardingData items, showing an icon, a title, a description and
 * two option cards, each with its own title and description. Cards and descriptions are shown or
 * hidden per item depending on whether their text is null or blank. Visibility is set in both
 * directions on every bind, so a recycled page never keeps the state of the item it showed before.
 */
package com.h2o.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.h2o.R
import com.h2o.data.OnboardingData

class OnboardingAdapter(private val items: List<OnboardingData>) :
    RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder>() {

    /**
     * bind looks up each view with findViewById on every call instead of caching the views in
     * fields.
     */
    inner class OnboardingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: OnboardingData) {
            itemView.findViewById<ImageView>(R.id.imageIcon).setImageResource(item.imageRes)
            itemView.findViewById<TextView>(R.id.title).text = item.title
            itemView.findViewById<TextView>(R.id.desc).text = item.desc
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.btn1
            itemView.findViewById<TextView>(R.id.tvDesc).text = item.btn1Desc
            itemView.findViewById<TextView>(R.id.tvTitle2).text = item.btn2
            itemView.findViewById<TextView>(R.id.tvDesc2).text = item.btn2Desc
            // A null or blank option title hides its whole card with INVISIBLE. The card still
            // takes up its space, so the rest of the page keeps its position.
            if (item.btn1.isNullOrBlank()) {
                itemView.findViewById<MaterialCardView>(R.id.card_first).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<MaterialCardView>(R.id.card_first).visibility = View.VISIBLE
            }
            if (item.btn2.isNullOrBlank()) {
                itemView.findViewById<MaterialCardView>(R.id.card_second).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<MaterialCardView>(R.id.card_second).visibility = View.VISIBLE
            }

            // A missing description uses GONE, which collapses only the text inside a card that
            // stays visible. For example, btn1 "Drink" with a blank btn1Desc shows card_first with
            // only its title.
            if (item.btn1Desc.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.tvDesc).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvDesc).visibility = View.VISIBLE
            }
            if (item.btn2Desc.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.tvDesc2).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvDesc2).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_onboarding, parent, false)
        return OnboardingViewHolder(view)
    }

    override fun onBindViewHolder(holder: OnboardingViewHolder, position: Int) {
        // Each page is bound entirely from the item at this position.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
