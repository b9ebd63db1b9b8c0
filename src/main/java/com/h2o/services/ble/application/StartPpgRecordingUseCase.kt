/*
 * Callable wrapper that passes a PPG start request unchanged to PpgApplicationFacade.start, so
 * every guard check and result comes from the facade.
 */
package com.h2o.services.ble.application

import com.h2o.services.persistence.ContentUri

class StartPpgRecordingUseCase(
    private val facade: PpgApplicationFacade
) {
    operator fun invoke(
        filePrefix: String,
        columnCount: Int
    ): ApplicationActionResult<ContentUri> {
        return facade.start(
            filePrefix = filePrefix,
            columnCount = columnCount
        )
    }
}
