/*
 * Lists scanned devices in a RecyclerView with each device's name, MAC and a fixed status text,
 * and hands the tapped row's DeviceScanData to onDeviceSelected. The adapter owns the list, and
 * only submitDevices changes it.
 */
package com.h2o.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.h2o.R
import com.h2o.data.DeviceScanData

class DeviceScanAdapter(
    mActivity: Activity,
    private val onDeviceSelected: (DeviceScanData) -> Unit
) : RecyclerView.Adapter<DeviceScanAdapter.MyViewHolder>() {

    var context: Activity = mActivity
    private val devices = mutableListOf<DeviceScanData>()

    @SuppressLint("NotifyDataSetChanged")
    fun submitDevices(newDevices: List<DeviceScanData>) {
        devices.clear()
        devices.addAll(newDevices)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device_scan, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val device = devices[position]

        holder.deviceName.text = device.deviceName

        // Set status text
        holder.deviceStatus.text = "Strong"

        holder.deviceMac.text = device.deviceMac

        holder.buttonConnect.setOnClickListener {
            // The device is read from the list when the tap happens, using the position captured
            // at bind time.
            onDeviceSelected(devices[position])
        }
    }

    override fun getItemCount(): Int = devices.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
        val deviceStatus: TextView = itemView.findViewById(R.id.tvDeviceStatus)
        val deviceStatusCircle: View = itemView.findViewById(R.id.viewStatusCircle)
        val deviceMac: TextView = itemView.findViewById(R.id.tvDeviceMac)
        val buttonConnect: View = itemView.findViewById(R.id.btnDeviceConnect)
    }
}
