/*
 * Callable wrapper that passes a PPG stop request unchanged to PpgApplicationFacade.stop, which
 * checks only for an active session.
 */
package com.h2o.services.ble.application

import com.h2o.services.persistence.ContentUri

class StopPpgRecordingUseCase(
    private val facade: PpgApplicationFacade
) {
    operator fun invoke(
        reason: String,
        sendStopCommand: Boolean
    ): ApplicationActionResult<ContentUri> {
        return facade.stop(
            reason = reason,
            sendStopCommand = sendStopCommand
        )
    }
}
