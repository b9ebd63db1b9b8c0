package com.h2o.logging

import android.content.Context
import android.net.Uri
import android.util.Log
import com.h2o.services.AppLogWriter

/**
 * App-wide logger that writes to Logcat and, once [initialize]d, also to an
 * [AppLogWriter]. [finish] stops the writer.
 */
object AppLogger {
    /**
     * Volatile so the unlocked reads in initialize and the log calls see a writer set on another
     * thread.
     */
    @Volatile
    private var writer: AppLogWriter? = null

    fun initialize(context: Context) {
        if (writer != null) return
        synchronized(this) {
            // Checked again under the lock so that two concurrent first calls create only one
            // writer.
            if (writer == null) {
                // Uses the application context so the writer does not hold on to the caller's
                // context.
                writer = AppLogWriter(context.applicationContext).also { it.start() }
            }
        }
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
        writer?.log("DEBUG", tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
        writer?.log("INFO", tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
        writer?.log("WARN", tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable) {
        Log.w(tag, message, throwable)
        writer?.log("WARN", tag, message, throwable)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
        writer?.log("ERROR", tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
        writer?.log("ERROR", tag, message, throwable)
    }

    /**
     * Asks the writer to flush its pending messages.
     */
    fun flush() {
        writer?.flush()
    }

    /**
     * Flushes the writer's pending messages, waiting for it to complete.
     */
    fun flushBlocking() {
        writer?.flushBlocking()
    }

    fun finish() {
        val current = synchronized(this) {
            // Taking the writer and clearing it under the lock means only one caller finishes it.
            // Later calls return early.
            val current = writer ?: return
            writer = null
            current
        }
        current.finish()
    }

    /**
     * URI of the current log file, or null if not initialized.
     */
    fun getCurrentLogUri(): Uri? = writer?.currentUri
}
