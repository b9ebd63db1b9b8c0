/*
 * Utility functions for the app's screens and background work, gathered in one stateless-looking
 * object that keeps two pieces of mutable state: the tracked progress dialog and a reconnect flag.
 * UI helpers build date and time pickers, tooltips, bottom sheets, snackbars and a progress
 * dialog. Persistence helpers store the scanned device as JSON and a monitoring flag in the "H2O"
 * shared preferences. Bluetooth helpers match a MAC address against connected GATT devices, and
 * the signal helpers map one RSSI value to a label and colors. Alarm helpers schedule, detect and
 * cancel one broadcast to AlarmReceiver; setAlarm, isAlarmSet and cancelAlarm must use the same
 * request code and Intent so they see the same PendingIntent.
 */
package com.h2o

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.h2o.data.DeviceScanData
import com.h2o.receivers.AlarmReceiver

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

object Utils {

    /**
     * Splits on single spaces only, so repeated spaces survive as empty pieces and are rejoined
     * unchanged; only the first character of each piece changes, the rest keep their case.
     */
    fun String.capitalizeWords(): String =
        split(" ").map { it.capitalize() }.joinToString(" ")

    fun setEdgeToEdge(activity: AppCompatActivity) {
        // On API 35 and later the status bar gets a light style built from the two app colors;
        // older versions use the library's default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            activity.enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.light(
                    activity.getColor(R.color.primaryLight),
                    activity.getColor(R.color.primaryDark)
                )
            )
        } else {
            activity.enableEdgeToEdge()
        }
    }

    /**
     * The callback gets a "day-month-year" string with no zero padding, and only after the dialog
     * closes with a date picked.
     */
    fun showDatePickDialog(activity: Context, onDateSelected: (String) -> Unit) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        var selectedDate: String? = null
        // The month index from the picker is zero-based, so index 2 becomes "3" in the string.
        val datePickerDialog =
            DatePickerDialog(activity, { _, mYear, mMonth, mDayOfMonth ->
                selectedDate = "$mDayOfMonth-${mMonth + 1}-$mYear"
            }, year, month, day)
        // Dismiss fires on any close, including cancel; selectedDate is still null then, so the
        // callback is skipped.
        datePickerDialog.setOnDismissListener {
            selectedDate?.let {
                if (it.isNotEmpty()) {
                    onDateSelected.invoke(it)
                }
            }
        }
        datePickerDialog.show()
    }

    /**
     * Works like showDatePickDialog: the picker shows a 12-hour clock, but the callback gets a
     * zero-padded 24-hour "HH:mm" string, e.g. hour 9 and minute 5 give "09:05".
     */
    fun showTimePicker(activity: Context, onTimeSelected: (String) -> Unit) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        var selectedTime: String? = null
        val timePickerDialog =
            TimePickerDialog(activity, { _, hourOfDay, minuteOfHour ->
                selectedTime = "%02d:%02d".format(hourOfDay, minuteOfHour)
                Log.e("TAG", "showTimePicker: $selectedTime")
            }, hour, minute, false)
        // Called on every close; the callback runs only if a time was set before the dialog
        // closed.
        timePickerDialog.setOnDismissListener {
            selectedTime?.let {
                if (it.isNotEmpty()) {
                    onTimeSelected.invoke(it)
                }
            }
        }
        timePickerDialog.show()
    }

    fun showTooltip(anchorView: View, message: String) {
        val inflater = LayoutInflater.from(anchorView.context)
        val popupView = inflater.inflate(R.layout.tooltip_popup, null)

        val tooltipText: TextView = popupView.findViewById(R.id.tooltipText)
        tooltipText.text = message

        // The last argument makes the popup focusable, so a tap outside it or the back key closes
        // it.
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        // Measure popup view
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // Calculate anchor view position
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val anchorX = location[0]

        // Offset so the popup starts 10px from the screen's left edge
        val popupX = anchorX - 10

        // Show the tooltip
        popupWindow.showAsDropDown(anchorView, -popupX, 0)
    }

    /**
     * Returns the shown dialog so the caller can dismiss it or attach listeners; the close button
     * also dismisses it.
     */
    fun showMessageBottomSheet(context: Context, title: String, message: String): BottomSheetDialog {
        val bottomSheetDialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_message, null)

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = message

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title

        val btnClose = view.findViewById<ImageButton>(R.id.btnClose)
        btnClose.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()

        return bottomSheetDialog
    }
    
    /**
     * Builds a snackbar with empty text and puts a custom layout in it, so only the inflated
     * message and undo views are visible.
     */
    fun showWaterIntakeSnackBar(view: View, context: Activity, selectedValue: String) {
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view
        val inflater = context.layoutInflater
        val textViewLayout = inflater.inflate(R.layout.custom_snackbar, null)
        // A transparent background with zero padding makes the inflated layout, not the default
        // snackbar frame, fill the bar.
        snackBarView.setBackgroundColor(Color.TRANSPARENT)
        val snackbarLayout = snackBarView as ViewGroup
        snackbarLayout.setPadding(0, 0, 0, 0)
        // The string resource is formatted with selectedValue and then parsed as HTML, so markup
        // in the resource becomes styled spans.
        val formattedText =
            HtmlCompat.fromHtml(
                context.getString(R.string.snackbar_message, selectedValue),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        val textView = textViewLayout.findViewById<TextView>(R.id.message)
        textView.setText(formattedText, TextView.BufferType.SPANNABLE)
        val undoTextView = textViewLayout.findViewById<TextView>(R.id.undo)
        // Undo only hides the snackbar; nothing here reverses the recorded intake.
        undoTextView.setOnClickListener {
            snackbar.dismiss()
        }
        // Index 0 places the custom layout before the snackbar's own empty text view.
        snackbarLayout.addView(textViewLayout, 0)
        snackbar.show()
    }

    fun showErrorSnackBar(view: View, context: Activity, errorMessage: String) {
        val snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG)

        // Set background color of the Snackbar
        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.bg_color))

        // Set error text color
        snackbar.setTextColor(Color.RED)
        snackbar.show()
    }

    /**
     * Uses the system resources, so the width is the whole display's in pixels, not that of a
     * given window.
     */
    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /**
     * The device is stored as one JSON string under "deviceData"; apply() writes to disk in the
     * background, while the in-memory value is readable at once.
     */
    fun setDeviceObject(context: Context, deviceScanData: DeviceScanData) {
        val sharedPref = context.getSharedPreferences("H2O", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        val gson = Gson()
        val jsonData = gson.toJson(deviceScanData)
        editor.putString("deviceData", jsonData)
        editor.apply()
    }

    /**
     * Returns null when nothing has been saved, because Gson turns a null JSON string into null.
     */
    fun getDeviceData(context: Context): DeviceScanData? {
        val sharedPref = context.getSharedPreferences("H2O", Context.MODE_PRIVATE)
        val jsonData = sharedPref.getString("deviceData", null)
        val gson = Gson()
        return gson.fromJson(jsonData, DeviceScanData::class.java)
    }

    /**
     * Returns true only when the permission is granted and a GATT device with this address reports
     * STATE_CONNECTED; the address match ignores case.
     */
    fun isDeviceConnected(context: Context, mac: String?): Boolean {
        if (mac == null) return false
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        // Without BLUETOOTH_CONNECT the method returns false instead of querying the manager.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val connectedDevices =
                bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)

            val connectedDevice = connectedDevices
                .firstOrNull { it.address.uppercase() == mac.uppercase() }
            return connectedDevice != null &&
                    bluetoothManager.getConnectionState(
                        connectedDevice,
                        BluetoothProfile.GATT
                    ) == BluetoothProfile.STATE_CONNECTED
        }
        return false
    }

    /**
     * The three signal helpers share the same RSSI ranges and must be changed together; values
     * above 0, below -100 or null fall to the last branch.
     */
    fun getDeviceSignalText(rssi: Int?): String {
        return when {
            // Kotlin's nullable range check is false for null, so a null RSSI never matches a
            // range; e.g. -60 lands in -76..-56 and gives "Moderate Signal".
            rssi in -55..0 -> "Strong Signal"
            rssi in -76..-56 -> "Moderate Signal"
            rssi in -100..-77 -> "Weak Signal"
            else -> "Not Connected"
        }
    }

    /**
     * Returns a packed color int for the label from getDeviceSignalText, using the same ranges.
     */
    fun getDeviceSignalTextColor(rssi: Int?): Int {
        return when {
            rssi in -55..0 -> Color.parseColor("#008236")
            rssi in -76..-56 -> Color.parseColor("#FFD32C")
            rssi in -100..-77 -> Color.parseColor("#CA7D02")
            else -> Color.parseColor("#6C7278")
        }
    }

    /**
     * The two lower bands use hex strings with an alpha prefix, so they are translucent versions
     * of their text colors.
     */
    fun getDeviceSignalBackgroundColor(rssi: Int?): Int {
        return when {
            rssi in -55..0 -> Color.parseColor("#DCFCE7")
            rssi in -76..-56 -> Color.parseColor("#26FFD32C")
            rssi in -100..-77 -> Color.parseColor("#26CA7D02")
            else -> Color.TRANSPARENT
        }
    }

    /**
     * Holds only the most recently shown dialog; showing another replaces the reference, and
     * hideProgressDialog dismisses just that one.
     */
    var progressDialog: Dialog? = null
    /**
     * The dialog cannot be cancelled by back or outside taps, so it stays until hideProgressDialog
     * is called.
     */
    fun showProgressDialog(context: Context): Dialog {

        progressDialog = Dialog(context)
        progressDialog?.setContentView(R.layout.progress_dialog)
        progressDialog?.setCancelable(false)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.show()
        return progressDialog!!

    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent when none
     * matches request code 0 and this Intent, so non-null means an alarm intent still exists.
     */
    fun isAlarmSet(context: Context): Boolean {
        return PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) != null
    }

    /**
     * Schedule the alarm one minute from now, unless one is already set.
     */
    fun setAlarm(context: Context) {
        // The alarm fires once; nothing here repeats it.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        Log.e("TAG", "setAlarm: ${isAlarmSet(context)}", )
        if (!isAlarmSet(context)) {
            // Wall-clock time, which matches the RTC_WAKEUP type used below.
            val triggerTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1)

            // FLAG_UPDATE_CURRENT reuses any matching PendingIntent, and this is the one
            // isAlarmSet and cancelAlarm look up.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, AlarmReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )


            // On S and later, setExactAndAllowWhileIdle is used only when the exact-alarm
            // permission is granted; it also fires during Doze. Without it any exact alarm throws
            // SecurityException, so an inexact one is set instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            } else {
                // Below S no exact-alarm permission exists, so setExact is used directly.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            }
        }
    }

    /**
     * Only createNewFile can throw here, on the caller's thread; errors during the write happen on
     * the background thread and are printed, not thrown.
     */
    @Throws(IOException::class)
    fun writeStringArrayToDownloads(
        context: Context, fileName: String, stringArray: Array<String>
    ) {
        // Elements are joined with newlines and no newline is added after the last one.
        val stringData = stringArray.joinToString("\n")
        // The file is created in the app's private files directory, not in the shared Downloads
        // collection.
        val file = File(context.filesDir, fileName)
        if (!file.exists()) {
            file.createNewFile()
        }
        Thread {
            try {
                // The true flag appends, so each call adds to the existing contents rather than
                // replacing them.
                FileOutputStream(file, true).use { fos ->
                    fos.write(stringData.toByteArray())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Returns true when any of this app's active notifications uses the given channel, which
     * stands in for the service being in the foreground.
     */
    fun isForegroundServiceRunning(
        context: Context, notificationChannelId: String
    ): Boolean {
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        val activeNotifications = notificationManager.activeNotifications
        for (sbn in activeNotifications) {
            if (sbn.notification.channelId == notificationChannelId) {
                return true
            }
        }
        return false
    }

    /**
     * Stored in the same "H2O" preferences as the device data; isMonitoringEnabled reads false
     * until this is first called.
     */
    fun setMonitoringEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences("H2O", Context.MODE_PRIVATE).edit()
            .putBoolean("monitoringEnabled", enabled).apply()
    }

    fun isMonitoringEnabled(context: Context): Boolean {
        return context.getSharedPreferences("H2O", Context.MODE_PRIVATE).getBoolean(
            "monitoringEnabled", false
        )
    }

    /**
     * Uses the same lookup as isAlarmSet; if no intent exists there is nothing to cancel.
     */
    fun cancelAlarm(context: Context) {
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntent == null) {
            return
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm is cancelled first and the PendingIntent after, so a later isAlarmSet returns
        // false and setAlarm can schedule again.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }
    /**
     * Compares class names of the running services; on newer Android versions this call returns
     * only the caller's own services.
     */
    fun isServiceRunningPreOreo(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices = manager.getRunningServices(Integer.MAX_VALUE)

        for (service in runningServices) {
            if (service.service.className == serviceClass.name) {
                return true
            }
        }
        return false
    }
    /**
     * Looks up the Downloads collection by exact display name; the first matching row's id is
     * appended to the collection URI; with no match or a null cursor it returns null.
     */
    fun getFileUriIfExists(context: Context, fileName: String): Uri? {
        val resolver = context.contentResolver
        val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

        val projection = arrayOf(MediaStore.Downloads._ID)
        val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
        val selectionArgs = arrayOf(fileName)

        resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                val id = cursor.getLong(idColumn)
                return MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    .buildUpon().appendPath(id.toString()).build()
            }
        }
        return null
    }

    /**
     * On Q and later the file is copied through MediaStore; on older versions it is written
     * straight into the public Downloads folder. Any exception returns null.
     */
    fun copyFileToDownloads(
        context: Context,
        sourceFile: File,
        displayName: String,
        mimeType: String = "text/csv"
    ): Uri? {
        if (!sourceFile.exists()) return null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val collection: Uri =
                    MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    // IS_PENDING 1 hides the new entry from other apps while its bytes are still
                    // being written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }

                // Returns null if the insert fails, since uri is returned as is.
                val uri = resolver.insert(collection, values)
                if (uri != null) {
                    resolver.openOutputStream(uri)?.use { out ->
                        FileInputStream(sourceFile).use { input ->
                            input.copyTo(out)
                        }
                    }
                    // Clearing IS_PENDING after the copy makes the finished file visible in
                    // Downloads.
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                }
                return uri
            } else {
                val publicDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )
                if (!publicDir.exists()) {
                    publicDir.mkdirs()
                }
                // A file with the same name in the folder is overwritten.
                val targetFile = File(publicDir, displayName)
                FileInputStream(sourceFile).use { input ->
                    FileOutputStream(targetFile).use { output ->
                        input.copyTo(output)
                    }
                }
                return Uri.fromFile(targetFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Age in whole years from the year difference, minus one when the birth month is later than
     * the current month; a birth month equal to the current month counts as the birthday passed.
     * E.g. birth month 8 with the current month 5 and a difference of 30 gives 29.
     */
    fun calculateAge(birthMonth: Int, birthYear: Int): Int {
        val currentDate = LocalDate.now()
        var age = currentDate.year - birthYear
        if (birthMonth > currentDate.monthValue) {
            age--
        }

        return age
    }

    /**
     * The validator returns an error text or null; a null or blank result turns the error off. A
     * null layout or one without an EditText attaches nothing.
     */
    fun attachRealTimeValidation(
        editText: com.google.android.material.textfield.TextInputLayout?,
        validator: (String?) -> String?
    ) {
        editText?.editText?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val error = validator(s?.toString())
                if (!error.isNullOrBlank()) {
                    editText.isErrorEnabled = true
                } else {
                    editText.isErrorEnabled = false
                }
                // requestLayout lets the field resize as the error line appears or disappears.
                editText.error = error
                editText.requestLayout()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Divides by ten and rounds to two decimals half-up, e.g. 123.456 becomes 12.3456 and then
     * 12.35.
     */
    fun adjustAndRound(value: Float): Float {
        // Going through the float's string lets BigDecimal start from the short printed value, not
        // the exact binary value, which may lie just below a half.
        val valueStr = (value / 10.0f).toString()
        val roundedBigDecimal = BigDecimal(valueStr).setScale(2, RoundingMode.HALF_UP)
        return roundedBigDecimal.toFloat()
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string for display, e.g. a time of "14:05:00" becomes
     * "2:05 PM"; a string in another format throws DateTimeParseException.
     */
    fun formatDateString(input: String): String {
        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val outputFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, h:mm a", Locale.ENGLISH)

        val dateTime = LocalDateTime.parse(input, inputFormatter)
        return dateTime.format(outputFormatter)
    }

    /**
     * The string carries no zone, so the system default zone decides the epoch value; the same
     * string gives different millis on devices in different zones.
     */
    fun timeStampFromDate(input: String): Long {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val dateTime = LocalDateTime.parse(input, formatter)
        return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    /**
     * Reverses formatDateString's output but without the comma, e.g. "2:05 PM" becomes "14:05:00"
     * with seconds always zero.
     */
    fun convertServerDateString(input: String): String {
        val inputFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy h:mm a", Locale.ENGLISH)
        val outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

        val dateTime = LocalDateTime.parse(input, inputFormatter)
        return dateTime.format(outputFormatter)
    }
    /**
     * Moves each channel the given fraction of the way toward 255, e.g. red 100 with factor 0.6
     * becomes 100 + 93 = 193; alpha is dropped because Color.rgb is opaque.
     */
    fun lightenColor(color: Int, factor: Float = 0.6f): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)

        val newR = r + ((255 - r) * factor).toInt()
        val newG = g + ((255 - g) * factor).toInt()
        val newB = b + ((255 - b) * factor).toInt()

        // coerceAtMost caps each channel at 255 when factor is above 1.
        return Color.rgb(newR.coerceAtMost(255), newG.coerceAtMost(255), newB.coerceAtMost(255))
    }
    /**
     * Expects centimetres and kilograms; e.g. 180 cm and 81 kg give 81 / 3.24 = 25.0. Zero or
     * negative inputs return 0 instead of dividing by zero.
     */
    fun calculateBMI(heightCm: Float, weightKg: Float, isImperial: Boolean): Float {
        if (heightCm <= 0 || weightKg <= 0) return 0f

        val heightMeters = heightCm / 100f
        return weightKg / (heightMeters * heightMeters)
    }

    var isReconnecting = false
    /**
     * Same check as isDeviceConnected; a null mac makes mac?.uppercase() null, which never equals
     * an address, so the result is false.
     */
    fun getConnectedDevice(context: Context, mac: String?): Boolean {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val connectedDevices =
                bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)

            val connectedDevice = connectedDevices
                .firstOrNull { it.address.uppercase() == mac?.uppercase() }
            return connectedDevice != null &&
                    bluetoothManager.getConnectionState(
                        connectedDevice,
                        BluetoothProfile.GATT
                    ) == BluetoothProfile.STATE_CONNECTED
        }
        return false
    }
}
