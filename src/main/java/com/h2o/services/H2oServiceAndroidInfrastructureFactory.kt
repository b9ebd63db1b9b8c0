/*
 * Builds the BLE service collaborators from an Android context and host-supplied callbacks, and
 * returns them bundled in one value. The notification manager is created first because the runtime
 * controller is given its foreground-notification factory and ID. The runtime-event dispatcher and
 * the state publisher both receive the postToMain callback, while the raw-diagnostic and scan
 * dispatchers take no arguments. The foreground start and stop callbacks pass through unchanged to
 * the runtime controller.
 */
package com.h2o.services

import android.app.Notification
import android.content.Context

import com.h2o.services.ble.BleRawDiagnosticDispatcher
import com.h2o.services.ble.BleRuntimeEventDispatcher
import com.h2o.services.ble.BleScanDispatcher
import com.h2o.services.ble.BleServiceRuntimeController
import com.h2o.services.ble.BleServiceStatePublisher
import com.h2o.services.notification.BleNotificationManager

internal class H2oServiceAndroidInfrastructureFactory(
    context: Context,
    private val postToMain: (action: () -> Unit) -> Unit,
    private val startForegroundAction: (
        notificationId: Int,
        notification: Notification,
        foregroundServiceType: Int?,
    ) -> Unit,
    private val stopForegroundAction: () -> Unit,
) {
    /**
     * The application context is kept instead of the given one, so the objects built here do not
     * hold a shorter-lived context such as a service.
     */
    private val applicationContext: Context = context.applicationContext

    data class Infrastructure(
        val runtimeEventDispatcher: BleRuntimeEventDispatcher,
        val rawDiagnosticDispatcher: BleRawDiagnosticDispatcher,
        val scanDispatcher: BleScanDispatcher,
        val statePublisher: BleServiceStatePublisher,
        val notificationManager: BleNotificationManager,
        val runtimeController: BleServiceRuntimeController,
    )

    /**
     * Nothing is cached, so each call builds a fresh set, including a new notification manager and
     * a new controller.
     */
    fun create(): Infrastructure {
        val notificationManager = BleNotificationManager(applicationContext)
        /**
         * The method reference is bound to this call's notification manager, so the controller
         * builds its notifications through that same instance.
         */
        val runtimeController = BleServiceRuntimeController(
            context = applicationContext,
            notificationId = BleNotificationManager.FOREGROUND_NOTIFICATION_ID,
            createNotification = notificationManager::createForegroundNotification,
            startForegroundAction = startForegroundAction,
            stopForegroundAction = stopForegroundAction,
        )
        return Infrastructure(
            runtimeEventDispatcher = BleRuntimeEventDispatcher(postToMain),
            rawDiagnosticDispatcher = BleRawDiagnosticDispatcher(),
            scanDispatcher = BleScanDispatcher(),
            statePublisher = BleServiceStatePublisher(postToMain),
            notificationManager = notificationManager,
            runtimeController = runtimeController,
        )
    }
}
