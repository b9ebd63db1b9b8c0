package com.h2o.activities.logs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * One row of the live PPG list in LogsScreen. LogsListItemContent draws the row, so its monospace
 * layout of the samples stays in one place.
 */
@Composable
fun LazyItemScope.LogsListItem(item: IntArray) {
    with(LogsListItemContent(listOf(item))) { invoke(0) }
}
