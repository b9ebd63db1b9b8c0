/*
 * Shows water intake rows in a RecyclerView, each with its amount in millilitres, a formatted
 * time, and edit and delete buttons. Edit opens a LogIntakeBottomSheet for that row and delete
 * opens a DeleteIntakeBottomSheetDialog, both through the activity's supportFragmentManager. When
 * either sheet reports a result, the adapter calls the owner's OnRefresh. The adapter does not
 * reload data itself: the owner is expected to fetch the rows again and pass them to updateData,
 * which swaps the list and redraws every row.
 */
package com.h2o.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.h2o.R
import com.h2o.Utils
import com.h2o.models.responses.WaterIntakeRow
import com.h2o.view.DeleteIntakeBottomSheetDialog
import com.h2o.view.LogIntakeBottomSheet

class IntakeLogsAdapter(
    private var items: List<WaterIntakeRow>,
    mActivity: AppCompatActivity,
    val onRefresh: OnRefresh
) :
    RecyclerView.Adapter<IntakeLogsAdapter.MyViewHolder>() {
    /**
     * Kept as an AppCompatActivity rather than a plain Context because both bottom sheets need its
     * supportFragmentManager to be shown.
     */
    var context: AppCompatActivity = mActivity

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelWaterIntake: TextView = itemView.findViewById(R.id.label_water_intake)
        val labelDateTime: TextView = itemView.findViewById(R.id.label_date_time)
        val buttonDelete: View = itemView.findViewById(R.id.btn_delete)
        val buttonEdit: View = itemView.findViewById(R.id.btn_edit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_intake_log, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items[position]
        // For example, an amountMl of 250 is shown as "250ml".
        holder.labelWaterIntake.text = "${item.amountMl}ml"
        holder.labelDateTime.text = Utils.formatDateString(item.atTime)
        // Listeners are set again on every bind, so a recycled row view acts on the item it
        // currently shows and not on the one it held before.
        holder.buttonEdit.setOnClickListener {
            LogIntakeBottomSheet(
                item,
                true,
                "Edit Intake Log",
                object : LogIntakeBottomSheet.ResultListener {
                    override fun onResult() {
                        onRefresh.onRefresh()
                    }
                }).show(
                context.supportFragmentManager,
                "H2O LogIntakeBottomSheet"

            )
        }
        holder.buttonDelete.setOnClickListener {
            DeleteIntakeBottomSheetDialog(
                item,
                object : DeleteIntakeBottomSheetDialog.ResultListener {
                    override fun onResult() {
                        onRefresh.onRefresh()
                    }
                }).show(
                context.supportFragmentManager,
                "H2O DeleteIntakeBottomSheet"
            )
        }
    }

    /**
     * Replaces the whole list and rebinds every visible row, because no per-item change is
     * computed.
     */
    fun updateData(newList: List<WaterIntakeRow>) {
        items = newList
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int = items.size
    /**
     * Implemented by the owner and called after an edit or delete sheet reports a result.
     */
    interface OnRefresh {
        fun onRefresh()
    }
}
