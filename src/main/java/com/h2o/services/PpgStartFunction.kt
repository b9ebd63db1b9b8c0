/*
 * Starts the PPG runtime with a prefix and starting packet number. A non-null result is rebuilt as
 * a ContentUri from its string form, and a null result stays null.
 */
package com.h2o.services

import com.h2o.services.persistence.ContentUri

internal class PpgStartFunction(
    private val ppgGraph: H2oCompositionRoot.PpgRuntimeGraph
) : (String, Int) -> ContentUri? {
    override fun invoke(
        prefix: String,
        initialPacketNumber: Int
    ): ContentUri? {
        return ppgGraph.runtime.start(
            prefix,
            initialPacketNumber
        )?.toString()?.let(::ContentUri)
    }
}
