/*
 * Writes timestamped lines to a text file in Download/H2OLogs through MediaStore and opens the
 * file on the first log call. start creates the file under a lock and sets writer, currentUri and
 * isOpened. log formats each line on the caller's thread and passes the write to one background
 * thread, so lines land in the order they were queued. flush, flushBlocking and finish run on that
 * same thread after earlier writes. finish closes the file and resets the state, so a later log
 * opens a new file.
 */
package com.h2o.services

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AppLogWriter(private val context: Context) {

    /**
     * This is null until start succeeds, and finish sets it back to null.
     */
    @Volatile
    var currentUri: Uri? = null
        private set

    @Volatile
    private var isOpened = false

    @Volatile
    private var writer: BufferedWriter? = null

    /**
     * A single thread does every writer access, so writes never interleave.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * SimpleDateFormat is not thread-safe, so every use locks on this instance.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun start(): Uri? {
        synchronized(this) {
            // Repeated calls return the URI of the file that is already open.
            if (isOpened) return currentUri

            try {
                // The file name takes the form app_log_yyyyMMdd_HHmmss.txt, using the current
                // local time.
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                val fileName = "app_log_$timestamp.txt"

                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/H2OLogs")
                        // IS_PENDING set to 0 makes the entry visible to other apps right away.
                        put(MediaStore.MediaColumns.IS_PENDING, 0)
                    }
                }

                // Below Android 10 the exception thrown here is caught below, so start returns
                // null.
                val uri = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        context.contentResolver.insert(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                            contentValues
                        )
                    }
                    else -> throw UnsupportedOperationException(
                        "Android versions below 10 are not supported"
                    )
                }

                // The provider can refuse the insert, and then no log is opened.
                if (uri == null) return null

                val outputStream = context.contentResolver.openOutputStream(uri, "w")
                if (outputStream == null) {
                    // Deleting the entry keeps an empty file from being left behind when no stream
                    // can be opened.
                    context.contentResolver.delete(uri, null, null)
                    return null
                }

                writer = BufferedWriter(OutputStreamWriter(outputStream), 32 * 1024)
                currentUri = uri
                isOpened = true

                // isOpened is already true and the lock is reentrant, so this call writes its line
                // without recursing into start.
                log("INFO", "AppLogWriter", "Application log started")

                return uri
            } catch (e: Exception) {
                Log.e(TAG, "Unable to create log file", e)
                return null
            }
        }
    }

    fun log(
        level: String,
        tag: String,
        message: String,
        throwable: Throwable? = null
    ) {
        // This check takes no lock. start checks again under the lock, so concurrent first calls
        // open only one file.
        if (!isOpened) {
            val uri = start()
            if (uri == null) {
                Log.e(TAG, "Application log is unavailable")
                return
            }
        }

        val timestamp: String
        synchronized(dateFormatter) {
            timestamp = dateFormatter.format(Date())
        }
        // A throwable appends a newline and its full stack trace; otherwise nothing is added.
        val throwableText = throwable?.let { "\n" + it.stackTraceToString() }.orEmpty()

        // For example, this gives "<time> [WARN] [Ble] link lost".
        val line = "$timestamp [$level] [$tag] $message$throwableText"

        executor.execute {
            try {
                // If finish has already cleared the writer, this line is dropped.
                val currentWriter = writer ?: return@execute
                currentWriter.write(line)
                currentWriter.newLine()
                currentWriter.flush()
            } catch (e: Exception) {
                Log.e(TAG, "Unable to write application log", e)
            }
        }
    }

    fun info(tag: String, message: String) {
        log("INFO", tag, message)
    }

    fun warning(tag: String, message: String) {
        log("WARN", tag, message)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        log("ERROR", tag, message, throwable)
    }

    fun flush() {
        executor.execute {
            try {
                writer?.flush()
            } catch (e: Exception) {
                Log.e(TAG, "Unable to flush log", e)
            }
        }
    }

    fun flushBlocking(timeoutMs: Long = 1000) {
        try {
            // The wait lasts at most timeoutMs. A timeout or failure is logged rather than thrown,
            // and the queued flush may still run later.
            executor.submit {
                writer?.flush()
            }.get(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to flush application log synchronously", e)
        }
    }

    fun finish() {
        executor.execute {
            try {
                writer?.let {
                    // The closing line is written directly, because routing it through log would
                    // queue it behind this task.
                    it.write(
                        "${synchronized(dateFormatter) { dateFormatter.format(Date()) }} [INFO] [AppLogWriter] " +
                                "Application log finished"
                    )
                    it.newLine()
                    it.flush()
                    it.close()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to close application log", e)
            } finally {
                // These resets run even if writing or closing failed, so a later log can open a
                // new file.
                writer = null
                currentUri = null
                isOpened = false
            }
        }
    }

    companion object {
        private const val TAG = "AppLogWriter"
    }
}
