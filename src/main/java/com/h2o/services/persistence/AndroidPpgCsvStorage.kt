package com.h2o.services.persistence

import android.content.Context
import android.net.Uri

class AndroidPpgCsvStorage(
    context: Context
) : PpgCsvStorage {
    private val resolver = context.applicationContext.contentResolver

    /**
     * Only content URIs, and the file URIs CsvGenerator gives below Android 10, count. Any parse,
     * permission or missing-file exception yields false, and the descriptor is closed straight
     * away.
     */
    override fun canOpenForRead(uri: String): Boolean {
        return try {
            val parsed = Uri.parse(uri)
            if (parsed.scheme != "content" && parsed.scheme != "file") return false
            resolver.openFileDescriptor(parsed, "r")?.use { true } ?: false
        } catch (_: Exception) {
            false
        }
    }
}
