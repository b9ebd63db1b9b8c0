/*
 * Stops the PPG runtime with a reason and a connection-lost flag. A non-null result is rebuilt as
 * a ContentUri from its string form, and a null result stays null.
 */
package com.h2o.services

import com.h2o.services.persistence.ContentUri

internal class PpgStopFunction(
    private val ppgGraph: H2oCompositionRoot.PpgRuntimeGraph
) : (String, Boolean) -> ContentUri? {
    override fun invoke(
        reason: String,
        isConnectionLost: Boolean
    ): ContentUri? {
        return ppgGraph.runtime.stop(
            reason,
            isConnectionLost
        )?.toString()?.let(::ContentUri)
    }
}
