/*
 * Hands each diagnostics snapshot to the bound PPG session reporter, so callers can report through
 * a plain function type.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgSessionDiagnosticsReporter
import com.h2o.services.ppg.PpgSessionDiagnosticsReporter.Snapshot

internal class ReportPpgSnapshot(
    private val receiver: PpgSessionDiagnosticsReporter
) : (Snapshot) -> Unit {
    override fun invoke(snapshot: Snapshot) {
        receiver.report(snapshot)
    }
}
