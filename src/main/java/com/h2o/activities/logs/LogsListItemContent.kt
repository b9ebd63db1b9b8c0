/*
 * Renders each lazy-list row as the PPG samples at that index, formatted by BleDiagnosticFormatter
 * into small monospace text.
 */
package com.h2o.activities.logs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

import com.h2o.services.ble.BleDiagnosticFormatter

class LogsListItemContent(
    private val items: List<IntArray>
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Indexes items directly, so the lazy list's item count must match items.size.
        val item = items[index]
        Text(
            text = BleDiagnosticFormatter.formatPpgSamples(item),
            fontFamily = FontFamily.Monospace,
            fontSize = 7.sp
        )
    }

}
