/*
 * Drives a BLE logs screen: it holds the currently bound LogsBleClient and exposes connection, PPG
 * session, live-sample and one-shot event flows to the UI. The battery and PPG session controllers
 * read the service through lambdas, so they see null once it disconnects, and they push results
 * back into the state flows. Raw notifications are parsed into int arrays and queued from any
 * thread. A main-thread loop then drains the queue every 500 ms into a list capped at 30 entries.
 * An upload combines the completed CSV from the session state or the service with the cached
 * telemetry text and the stored weight.
 */
package com.h2o.activities.logs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.h2o.App
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleDiagnosticFormatter
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.LogsBleClient
import com.h2o.services.ble.presentation.BlePresentationSnapshot
import com.h2o.services.persistence.PersistenceRepositories
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LogsViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "H2O LogsViewModel"
    
    private var bleService: LogsBleClient? = null

    /**
     * Mapping null gives the disconnected state shown before any service binds.
     */
    private val _uiState = MutableStateFlow(LogsBleUiStateMapper.map(null))
    val uiState: StateFlow<LogsBleUiState> = _uiState.asStateFlow()

    private val _ppgSessionState = MutableStateFlow(LogsPpgSessionState(false, null, null, null))
    val ppgSessionState: StateFlow<LogsPpgSessionState> = _ppgSessionState.asStateFlow()

    private val _logs = MutableStateFlow<List<IntArray>>(emptyList())
    val logs: StateFlow<List<IntArray>> = _logs.asStateFlow()

    private val _events = MutableSharedFlow<LogsEvent>()
    val events: SharedFlow<LogsEvent> = _events.asSharedFlow()

    /**
     * A concurrent queue lets onRawNotification add packets without locking while the main-thread
     * loop in init drains them.
     */
    private val pendingLogsQueue = ConcurrentLinkedQueue<IntArray>()
    
    /**
     * These hold display text from the latest telemetry. They stay empty until a reading arrives
     * and are passed unchanged into the upload request.
     */
    private var heartRate = ""
    private var bodyTemp = ""
    
    private val settingsRepository = PersistenceRepositories.settings(application)
    private val deviceRepository = PersistenceRepositories.device(application)
    private val batteryController = LogsBatteryController(
        { bleService },
        { percent -> _uiState.update { it.copy(batteryLevel = percent) } },
    )
    /**
     * emit is a suspending call, so each result is sent from a new coroutine. _events has no
     * replay, so a result emitted while nothing collects is dropped.
     */
    private val manualUploadController = LogsManualUploadController(
        context = application,
        apiServiceProvider = { RetrofitClient.instance.create(ApiService::class.java) },
        onResult = { result -> viewModelScope.launch { _events.emit(LogsEvent.UploadResult(result)) } },
    )
    private val ppgSessionController = LogsPpgSessionController(
        { bleService },
        { state -> _ppgSessionState.value = state },
    )

    init {
        // The loop runs even when idle and stops only when viewModelScope is cancelled as the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Main) {
            while(true) {
                flushPendingLogs()
                delay(500)
            }
        }
    }

    fun onServiceConnected(service: LogsBleClient) {
        bleService = service
        val state = service.getBleServiceState()
        updateBleState(state)
        ppgSessionController.synchronizeWithService()
        // A battery read is requested only while the device is connected and neither recording nor
        // reconnecting.
        if (state.connected && !state.recording && !state.reconnecting) {
            batteryController.scheduleRequest(state)
        }
    }

    fun onServiceDisconnected() {
        bleService = null
        updateBleState(null)
        batteryController.reset(clearDisplay = true)
    }

    fun updateBleState(state: BleServiceState?) {
        _uiState.value = LogsBleUiStateMapper.map(
            state = state,
            savedDeviceName = deviceRepository.getSavedDevice()?.name,
        )
    }

    fun onTelemetryChanged(snapshot: BlePresentationSnapshot) {
        snapshot.batteryPercent?.let { batteryController.onBatteryReceived(it) }
        snapshot.heartRate?.let { heartRate = it.displayText }
        snapshot.bodyTemperature?.let { bodyTemp = it.displayText }
    }

    fun onRawNotification(value: ByteArray) {
        // Packets arriving outside a recording are discarded. A packet that fails to parse is
        // logged and skipped, so later packets are still queued.
        if (ppgSessionState.value.recording) {
            try {
                val ints = BleDiagnosticFormatter.parseTransparentDataToIntArray(value)
                pendingLogsQueue.add(ints)
            } catch (e: Exception) {
                AppLogger.e(TAG, "Unable to parse transparent BLE packet", e)
            }
        }
    }

    fun startRecording(weightKg: Double) {
         val unit = App.context.userDetails?.units
         // Metric input is stored in pounds, for example 70 kg becomes "154.3236". Locale.US keeps
         // a dot as the decimal separator whatever the device locale.
         val storedWeight = if (unit == "metric") weightKg * 2.2046226218488 else weightKg
         // Save weight
         settingsRepository.setWeight(String.format(Locale.US, "%.4f", storedWeight))
         
         // Samples from a previous session are dropped before the new one starts, so the display
         // shows only the new recording.
         _logs.value = emptyList()
         pendingLogsQueue.clear()

         val fileName = "ppg_data_" + System.currentTimeMillis()
         // A non-null result means the recording started. The uploaded-file marker is reset only
         // in that case.
         if (ppgSessionController.startRecording(fileName, 10) != null) {
             manualUploadController.resetUploadedFile()
         } else {
             viewModelScope.launch {
                 _events.emit(LogsEvent.Error("Unable to start PPG recording"))
             }
         }
    }

    fun stopRecording(reason: String) {
        ppgSessionController.stopRecording(reason, sendStopCommand = true)
    }
    
    fun uploadData() {
        val state = ppgSessionState.value
        // The session controller's completed file wins, and the service's last completed file is
        // the fallback.
        val uri = state.completedCsvUri ?: bleService?.lastCompletedPpgUri
        val fileName = state.completedCsvFileName ?: bleService?.lastCompletedPpgFileName
         
        if (uri == null) {
            viewModelScope.launch { _events.emit(LogsEvent.Error("No data to upload")) }
            return
        }
        
        manualUploadController.upload(
            ManualUploadRequest(
                csvUri = uri,
                csvFileName = fileName,
                heartRate = heartRate,
                bodyTemperature = bodyTemp,
                weight = settingsRepository.getWeight(),
                startedAt = bleService?.ppgStartedAt ?: System.currentTimeMillis(),
                finishedAt = bleService?.ppgFinishedAt ?: System.currentTimeMillis(),
                automaticUploadInProgress = bleService?.isAutomaticPpgUploadInProgress == true,
            ),
        )
    }

    /**
     * After a reconnection timeout, the completed file is recovered from the service and the live
     * samples and battery display are cleared.
     */
    fun onReconnectionTimeout() {
        ppgSessionController.restoreCompletedFileFromService()
        _logs.value = emptyList()
        pendingLogsQueue.clear()
        batteryController.reset(clearDisplay = true)
    }

    fun onReconnected() {
        // With no service bound the state is null, which maps to the disconnected UI and skips the
        // battery request.
        val state = bleService?.getBleServiceState()
        updateBleState(state)
        if (state != null) {
            batteryController.scheduleRequest(state)
        }
        ppgSessionController.synchronizeWithService()
    }

    fun clearCompletedFile() {
        ppgSessionController.clearCompletedFile()
    }

    /**
     * The queue is drained first, then merged in a single update, so observers get one emission
     * per tick. For example, 25 shown plus 10 new gives 35, so the oldest 5 are removed to keep
     * 30.
     */
    private fun flushPendingLogs() {
        val batch = ArrayList<IntArray>()
        while (true) {
            val log = pendingLogsQueue.poll() ?: break
            batch.add(log)
        }

        if (batch.isNotEmpty()) {
            _logs.update { currentLogs ->
                val newLogs = currentLogs.toMutableList()
                newLogs.addAll(batch)
                if (newLogs.size > MAX_DISPLAYED_LOGS) {
                    val over = newLogs.size - MAX_DISPLAYED_LOGS
                    newLogs.subList(0, over).clear()
                }
                newLogs
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases whatever the upload controller holds. The coroutines in viewModelScope are
        // cancelled by the framework separately.
        manualUploadController.destroy()
    }

    companion object {
        private const val MAX_DISPLAYED_LOGS = 30
    }
}
