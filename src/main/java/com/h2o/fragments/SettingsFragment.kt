/*
 * Builds the settings screen, which sends each row to another screen and shows and controls the
 * BLE device connection. The device card combines the saved DeviceScanData from Utils with the
 * live BleServiceState. That state comes only when the host activity implements BleServiceHost and
 * has a state client; otherwise it is null and the card reads as not connected. The card is
 * redrawn when the view is created, on every resume after the service is bound, and after a
 * disconnect or logout. Logout tears down monitoring, the alarm, the BLE link, prefs and the
 * in-memory session before starting LoginActivity.
 */
package com.h2o.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.h2o.App
import com.h2o.R
import com.h2o.SharedPrefsManager
import com.h2o.Utils
import com.h2o.activities.DeviceScanActivity
import com.h2o.activities.IntakeLogsActivity
import com.h2o.activities.LoginActivity
import com.h2o.activities.ProfileActivity
import com.h2o.data.DeviceScanData
import com.h2o.services.ble.BleServiceHost
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleServiceStateClient
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.view.ChangePasswordBottomSheetDialog
import com.h2o.view.LogoutBottomSheetDialog

class SettingsFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before the view is created throws.
     */
    lateinit var switchNotification: MaterialSwitch

    companion object {
        const val TAG = "H2O SettingsFragment"

        @JvmStatic
        fun newInstance() = SettingsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        view.findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // The lambda holds the logout steps and runs only when the dialog invokes it. It turns
            // monitoring off and cancels the alarm. If the host has a state client, it stops the
            // BLE service and clears the saved device; otherwise it just stores an empty
            // DeviceScanData.
            LogoutBottomSheetDialog {
                // Stop monitoring when user logs out
                Utils.setMonitoringEnabled(requireActivity(), false)
                // Cancel the alarm
                Utils.cancelAlarm(requireActivity())
                (activity as? BleServiceHost)?.takeIf { it.bleStateClient() != null }
                    ?.stopBleService("logout", clearSavedDevice = true)
                    ?: Utils.setDeviceObject(
                        requireActivity(),
                        DeviceScanData("", "", 0, false)
                    )
                // A null state makes setBluetoothStatus pick "Not Connected". With null,
                // adapterAvailable == false and reconnecting == true are both false, so the else
                // branch is chosen.
                setBluetoothStatus(requireView(), DeviceScanData("", "", 0, false), null)

                // Both the persisted prefs and the user and token held on App.context are cleared,
                // so the next screen starts without session data.
                SharedPrefsManager.clear(requireActivity())
                App.context.userDetails = null
                App.context.token = null
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from login does not return here.
                requireActivity().finishAffinity()
            }.show(requireActivity().supportFragmentManager, "LogoutBottomSheet")
        }

        view.findViewById<TextView>(R.id.tv_intake_log).setOnClickListener {
            startActivity(Intent(requireActivity(), IntakeLogsActivity::class.java))
        }

        view.findViewById<TextView>(R.id.tv_session_log).setOnClickListener {
            // Added to the back stack, so back returns to settings instead of leaving the
            // container empty.
            requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                SessionLogsFragment.newInstance(),
                "H2O SessionLogsFragment"
            )
                .addToBackStack(null).commit()
        }

        view.findViewById<TextView>(R.id.tv_edit_profile).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    ProfileActivity::class.java
                ).putExtra("from", "settings")
            )
        }

        view.findViewById<TextView>(R.id.tv_change_password).setOnClickListener {
            // On confirmation the dialog's lambda opens CreatePasswordFragment in the same
            // container, also back-stacked.
            ChangePasswordBottomSheetDialog {
                requireActivity().supportFragmentManager.beginTransaction().replace(
                    R.id.fragment_container,
                    CreatePasswordFragment.newInstance(),
                    "H2O CreatePasswordFragment"
                )
                    .addToBackStack(null).commit()
            }.show(requireActivity().supportFragmentManager, "LogoutBottomSheet")
        }

        switchNotification = view.findViewById(R.id.switch_notification)
        // The initial visibility follows the switch state at inflation, because the listener below
        // fires only on later changes.
        if (switchNotification.isChecked) {
            view.findViewById<LinearLayout>(R.id.ll_notification).visibility = View.VISIBLE
        } else {
            view.findViewById<LinearLayout>(R.id.ll_notification).visibility = View.GONE
        }

        switchNotification.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view.findViewById<LinearLayout>(R.id.ll_notification).visibility = View.VISIBLE
            } else {
                view.findViewById<LinearLayout>(R.id.ll_notification).visibility = View.GONE
            }
        }

        // The row is hidden with GONE while the switch is off, so this click only reaches it when
        // notifications are enabled.
        view.findViewById<LinearLayout>(R.id.ll_notification).setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                NotificationSettingsFragment.newInstance(),
                "H2O NotificationSettingsFragment"
            )
                .addToBackStack(null).commit()
        }

        // On first render the service may not be bound yet, so the state can be null. onResume
        // redraws once binding has been requested.
        setBluetoothStatus(view, Utils.getDeviceData(requireActivity()), getCurrentBleState())

        view.findViewById<MaterialButton>(R.id.btnDeviceConnect).setOnClickListener {
            // The state is read again at click time. When ready, the saved device is blanked, the
            // card is redrawn as disconnected, and the service is stopped with its saved device
            // cleared. Otherwise the service is bound and DeviceScanActivity is opened to pick a
            // device.
            if (isDeviceReady(getCurrentBleState())) {
                val bindButtonDevice = DeviceScanData("", "", 0, false)
                val bleActivity = activity as? BleServiceHost
                Utils.setDeviceObject(requireActivity(), bindButtonDevice)
                setBluetoothStatus(requireView(), bindButtonDevice, null)
                bleActivity?.stopBleService("settings_disconnect", clearSavedDevice = true)
            } else {
                (activity as? BleServiceHost)?.ensureBleServiceBound()
                startActivity(
                    Intent(
                        requireActivity(),
                        DeviceScanActivity::class.java
                    ).putExtra("from", "settings")
                )
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as? BleServiceHost)?.ensureBleServiceBound()
        setBluetoothStatus(requireView(), Utils.getDeviceData(requireActivity()), getCurrentBleState())
    }

    /**
     * Null when the host activity does not implement BleServiceHost or has no client yet.
     */
    private fun getBleService(): BleServiceStateClient? = (activity as? BleServiceHost)?.bleStateClient()

    private fun getCurrentBleState(): BleServiceState? = getBleService()?.getBleServiceState()

    private fun isDeviceReady(state: BleServiceState?): Boolean {
        // Being connected is not enough; setup must also have reached READY. For example,
        // connected=true with setupState still short of READY counts as not ready and shows
        // "Connect Device".
        return state?.connected == true && state.setupState == BleSetupCoordinator.State.READY
    }

    fun setBluetoothStatus(view: View, deviceData: DeviceScanData?, state: BleServiceState?) {
        val isReady = isDeviceReady(state)
        if (isReady) {
            // If deviceData is null, the name field is set to null and shows nothing.
            view.findViewById<TextView>(R.id.tvDeviceName).text = deviceData?.deviceName
            view.findViewById<TextView>(R.id.tvDeviceStatus).text = "Connected"
            // MaterialButton extends TextView, so looking up the button as TextView still allows
            // setting its label.
            view.findViewById<TextView>(R.id.btnDeviceConnect).text = "Disconnect Device"
            view.findViewById<TextView>(R.id.tvDeviceStatus).setTextColor(Color.BLACK)
            view.findViewById<View>(R.id.viewStatusCircle)
                .setBackground(requireActivity().getDrawable(R.drawable.circle_core_temp))
        } else {
            view.findViewById<TextView>(R.id.tvDeviceName).text = "Pair H2O Device"
            view.findViewById<TextView>(R.id.tvDeviceStatus).text =
                when {
                    state?.adapterAvailable == false -> "Bluetooth Off"
                    state?.reconnecting == true -> "Connecting..."
                    else -> "Not Connected"
                }
            view.findViewById<TextView>(R.id.btnDeviceConnect).text = "Connect Device"
            view.findViewById<TextView>(R.id.tvDeviceStatus)
                .setTextColor(requireActivity().getColor(R.color.grey))
            view.findViewById<View>(R.id.viewStatusCircle)
                .setBackground(requireActivity().getDrawable(R.drawable.unselected_dot))
        }
    }
}
