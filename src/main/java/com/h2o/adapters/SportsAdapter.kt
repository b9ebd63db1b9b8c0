/*
 * Backs a spinner-style dropdown in which each Sport row has a checkbox, allowing more than one
 * sport to be selected. selectedItems is a mutable list supplied and shared by the caller.
 * Checking a row adds that sport and unchecking removes it, with sports matched by id. After a
 * change, the same list object is passed to onSelection. getView and getDropDownView inflate and
 * bind the same row layout.
 */
package com.h2o.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.h2o.R
import com.h2o.models.responses.Sport

class SportsAdapter(
    context: Context,
    private val items: List<Sport>,
    private val onSelection: (List<Sport>) -> Unit,
    private val selectedItems: MutableList<Sport>
) :
    ArrayAdapter<Sport>(context, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.custom_multiselect_dropdown_item, parent, false)
        }

        // view is non-null at this point because it is inflated above whenever convertView is
        // null.
        val checkBox = view!!.findViewById<CheckBox>(R.id.checkBox)
        val textView = view.findViewById<TextView>(R.id.text1)
        textView.text = items[position].name

        // Clears the listener left from the sport this recycled row showed before. Otherwise,
        // changing isChecked could add or remove that earlier sport.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The sport is matched by id, so it is never added twice. Here the new listener is
                // attached before isChecked is set below. Re-checking a recycled row for a sport
                // that is already selected (for example, id 3) reaches this branch, which only
                // reports the list again.
                if (selectedItems.any { it.id == items[position].id }) {
                    onSelection(selectedItems)
                    return@setOnCheckedChangeListener
                } else {
                    selectedItems.add(items[position])
                }

            } else {
                // Removes every entry with this id, not just the first one.
                selectedItems.removeAll { it.id == items[position].id }
            }
            onSelection(selectedItems)
        }

        // Assigning isChecked calls the listener only when the value actually changes, so setting
        // the same state does not call onSelection.
        checkBox.isChecked = selectedItems.any { it.id == items[position].id }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.custom_multiselect_dropdown_item, parent, false)
        }

        val checkBox = view!!.findViewById<CheckBox>(R.id.checkBox)
        val textView = view.findViewById<TextView>(R.id.text1)
        textView.text = items[position].name

        checkBox.setOnCheckedChangeListener(null)
        // The checked state is set while no listener is attached, so showing the current selection
        // does not call onSelection.
        checkBox.isChecked = selectedItems.any { it.id == items[position].id }
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (selectedItems.any { it.id == items[position].id }) {
                    onSelection(selectedItems)
                    return@setOnCheckedChangeListener
                } else {
                    selectedItems.add(items[position])
                }

            } else {
                selectedItems.removeAll { it.id == items[position].id }
            }
            onSelection(selectedItems)
        }

        checkBox.isChecked = selectedItems.any { it.id == items[position].id }

        return view
    }
}
