/*
 * Shows each option string as a MaterialButton and passes the tapped string to onClick.
 */
package com.h2o.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.h2o.R

class IntakeOptionAdapter(
    private val options: List<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<IntakeOptionAdapter.IntakeViewHolder>() {

    inner class IntakeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: MaterialButton = view.findViewById(R.id.btnAddIntake)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntakeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_intake_option, parent, false)
        return IntakeViewHolder(view)
    }

    override fun onBindViewHolder(holder: IntakeViewHolder, position: Int) {
        holder.text.text = options[position]
        holder.text.setOnClickListener {
            // Reads the option by the position captured at bind time. This matches the item shown
            // because the options list is fixed when the adapter is built and never replaced.
            onClick(options[position])
        }
    }

    override fun getItemCount(): Int = options.size
}
