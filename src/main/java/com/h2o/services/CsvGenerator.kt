/*
 * Records fixed-width integer sample packets as CSV rows in a Downloads/PPG file. The file is
 * created through MediaStore on Android 10 and later, and as a plain file before that.
 * startRecording opens the file and writes the header, and appendSensorData only buffers rows in
 * memory. forceFlush moves the buffer to disk; a daemon scheduler runs it every 10 seconds and
 * finishRecording runs it once more before closing. Each row gets a validity flag, a segment id
 * and a reason code. lock guards session state and the buffer, writerLock serializes file writes
 * and closing, and where both are held writerLock is always taken first.
 */
package com.h2o.services

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import com.h2o.logging.AppLogger
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class CsvGenerator(context: Context) {
    /**
     * Holding the application context means a long-lived generator keeps no reference to an
     * Activity.
     */
    private val appContext = context.applicationContext
    /**
     * Guards every session field below and pendingRows; it is held only briefly, never across file
     * I/O.
     */
    private val lock = Any()
    /**
     * Held across a batch write and across closeResources, so the writer cannot be closed while a
     * batch is being written.
     */
    private val writerLock = Any()
    /**
     * Rows received since the last successful flush; every row ends with exactly one '\n', which
     * countRows relies on.
     */
    private val pendingRows = StringBuilder()

    private var writer: BufferedWriter? = null
    private var fileOutputStream: FileOutputStream? = null
    private var parcelFileDescriptor: ParcelFileDescriptor? = null
    private var scheduler: ScheduledExecutorService? = null

    private var currentFileUri: Uri? = null
    /**
     * Samples per packet: sets both the header width and the exact size appendSensorData accepts.
     */
    private var ppgColumnCount = 10
    private var headerWritten = false
    /**
     * receivedRows counts buffered rows and savedRows counts rows written by forceFlush; their
     * difference is logged as pending.
     */
    private var receivedRows = 0L
    private var savedRows = 0L
    /**
     * A segment id starts at 0 and grows by one each time a valid packet follows one or more
     * invalid ones; invalid rows keep the id of the segment before them.
     */
    private var currentSegmentId = 0L
    private var startNewSegmentAfterInvalid = false
    /**
     * Set by finishRecording before its final flush, so appendSensorData rejects rows that would
     * arrive after that flush.
     */
    private var isFinishing = false

    private var isRecording = false

    private var currentFileName: String? = null

    /**
     * Not cleared by resetSessionState, so the last file stays readable after finish and is what a
     * second finishRecording returns.
     */
    private var lastCompletedFileName: String? = null

    private var lastCompletedFileUri: Uri? = null

    companion object {
        private const val TAG = "CsvGenerator"
        private const val FLUSH_INTERVAL_SECONDS = 10L

        /**
         * Set when a recording starts and cleared on finish only while it still refers to the
         * finishing instance.
         */
        @Volatile
        private var activeInstance: CsvGenerator? = null
    }

    /**
     * If a recording is already running, this returns its URI and ignores both arguments. It
     * returns null for a non-positive column count or when the file cannot be opened.
     */
    fun startRecording(filePrefix: String = "ppg_data", columnCount: Int = 10): Uri? {
        synchronized(lock) {
            if (isRecording) {
                Log.w(TAG, "Recording already started: $currentFileName")
                return currentFileUri
            }

            if (columnCount <= 0) {
                Log.e(TAG, "Invalid PPG column count: $columnCount")
                return null
            }

            // Starts the session from a zero buffer, zero counters and segment 0, whatever a
            // previous session left.
            resetSessionState()
            ppgColumnCount = columnCount

            // The name has one-second resolution, so two starts in the same second share a file
            // name; the second file then takes a suffix (MediaStore, createLegacyDownloadsFile).
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // With the default prefix the name has the form ppg_data_yyyyMMdd_HHmmss.csv.
            val fileName = "${filePrefix}_$timestamp.csv"

            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    createFileWithMediaStore(fileName)
                } else {
                    createLegacyDownloadsFile(fileName)
                }

                // The header is written before isRecording is set; if it throws, the catch below
                // closes the half-opened file and the generator stays idle.
                writeHeader()
                isRecording = true
                currentFileName = fileName
                activeInstance = this

                // Started only after isRecording is true, because forceFlush returns false while
                // it is unset.
                startPeriodicFlush()

                Log.d(TAG, "CSV recording started: name=$fileName")
                currentFileUri
            } catch (e: Exception) {
                // Any failure from file creation, header write or scheduler start lands here and
                // clears everything opened so far.
                Log.e(TAG, "Unable to start CSV recording", e)
                closeResources()
                resetSessionState()
                null
            }
        }
    }

    /**
     * Only buffers in memory; nothing reaches the file until forceFlush. Invalid packets are still
     * stored with a flag, and only inactive, finishing or wrong-size calls return false.
     */
    fun appendSensorData(timestamp: Long, data: IntArray): Boolean {
        synchronized(lock) {
            if (!isRecording || isFinishing) {
                Log.w(TAG, "appendSensorData: recording is not active or finishing")
                return false
            }

            if (data.size != ppgColumnCount) {
                Log.w(TAG, "PPG packet rejected: received=${data.size}, expected=$ppgColumnCount")
                return false
            }

            val invalidReason = classifyPacket(data)
            val isValid = invalidReason == null

            // Trace: valid, invalid, invalid, valid gives segment ids 0, 0, 0, 1. The invalid rows
            // set the flag and the next valid row consumes it.
            if (isValid) {
                if (startNewSegmentAfterInvalid) {
                    currentSegmentId++
                    startNewSegmentAfterInvalid = false
                }
            } else {
                startNewSegmentAfterInvalid = true
            }

            return try {
                // With 3 columns, timestamp 1000 and samples 0,0,0 give "1000,0,0,0,0,0,all_zero".
                // A following 1010 with samples 4,5,6 gives "1010,4,5,6,1,1," followed by an empty
                // reason.
                pendingRows.apply {
                    append(timestamp)
                    data.forEach { sample ->
                        append(',')
                        append(sample)
                    }
                    append(',')
                    append(if (isValid) 1 else 0)
                    append(',')
                    append(currentSegmentId)
                    append(',')
                    append(invalidReason ?: "")
                    append('\n')
                }
                // Counted only after the row is fully appended, so a failed append is not counted
                // as received.
                receivedRows++
                true
            } catch (e: Exception) {
                Log.e(TAG, "Unable to buffer PPG packet", e)
                false
            }
        }
    }

    /**
     * Returns true when the buffer is empty or the batch was written. It returns false when no
     * recording is active, no writer exists or the write fails.
     */
    fun forceFlush(): Boolean {
        val currentWriter: BufferedWriter
        val rowsToSave: String
        val rowsInBatch: Long
        // File I/O runs under writerLock only, so appendSensorData can keep buffering while a
        // batch is written. The snapshot is taken and the buffer cleared under lock, which means
        // each row is written at most once per successful flush. writerLock is held from the
        // snapshot on, so a finish cannot write later rows ahead of this batch or close the writer
        // before it is written.
        synchronized(writerLock) {
            synchronized(lock) {
                if (!isRecording) return false
                currentWriter = writer ?: return false
                // An empty buffer is a successful flush that never touches the file.
                if (pendingRows.isEmpty()) return true

                rowsToSave = pendingRows.toString()
                rowsInBatch = countRows(rowsToSave)
                pendingRows.setLength(0)
            }

            val startedAt = System.nanoTime()
            return try {
                currentWriter.write(rowsToSave)
                // flush pushes the 32 KiB writer buffer into the stream; a disk sync happens only
                // in writeHeader and closeResources.
                currentWriter.flush()
                val durationMs = (System.nanoTime() - startedAt) / 1_000_000.0
                val savedAfterWrite: Long
                val pending: Long
                synchronized(lock) {
                    // savedRows grows only after the write succeeded, so a failed batch is never
                    // counted as saved.
                    savedRows += rowsInBatch
                    savedAfterWrite = savedRows
                    pending = (receivedRows - savedAfterWrite).coerceAtLeast(0)
                }

                // Batches taking 50 ms or more are logged as warnings, faster ones at debug level.
                if (durationMs >= 50.0) {
                    AppLogger.w(
                        TAG,
                        String.format(
                            Locale.US,
                            "Slow CSV flush: durationMs=%.2f, savedNow=%d, savedTotal=%d, pending=%d",
                            durationMs,
                            rowsInBatch,
                            savedAfterWrite,
                            pending
                        )
                    )
                } else {
                    AppLogger.d(
                        TAG,
                        String.format(
                            Locale.US,
                            "CSV flushed: savedNow=%d, savedTotal=%d, pending=%d, durationMs=%.2f",
                            rowsInBatch,
                            savedAfterWrite,
                            pending,
                            durationMs
                        )
                    )
                }
                true
            } catch (e: Exception) {
                val durationMs = (System.nanoTime() - startedAt) / 1_000_000.0
                // Put the rows back in the buffer if the write fails.
                synchronized(lock) {
                    // Inserting at index 0 rather than appending keeps the failed batch ahead of
                    // rows buffered during the write, so the next attempt writes in arrival order.
                    pendingRows.insert(0, rowsToSave)
                }
                AppLogger.e(
                    TAG,
                    String.format(
                        Locale.US,
                        "Unable to append buffered rows to CSV: rows=%d, durationMs=%.2f",
                        rowsInBatch,
                        durationMs
                    ),
                    e
                )
                false
            }
        }
    }

    private fun getReceivedRows(): Long = synchronized(lock) { receivedRows }

    private fun getSavedRowsCount(): Long = synchronized(lock) { savedRows }

    /**
     * Returns the URI of the file just closed, even if the final flush failed. With no active
     * recording it returns the previous file's URI, which may be null.
     */
    fun finishRecording(reason: String): Uri? {
        val finishedUri: Uri?
        val finishedName: String?
        synchronized(lock) {
            if (!isRecording) {
                Log.d(TAG, "finishRecording: no active recording")
                return lastCompletedFileUri
            }

            finishedUri = currentFileUri
            finishedName = currentFileName

            // isRecording stays true here so the forceFlush below still runs, while isFinishing
            // already stops new rows.
            isFinishing = true
            stopPeriodicFlush()
        }

        try {
            // Called after releasing lock, because forceFlush takes writerLock then lock, and
            // calling it under lock would reverse that order and could deadlock with a scheduled
            // flush. If it fails, its rows go back to the buffer and are cleared by
            // resetSessionState below; the logged counts then differ.
            val flushed = forceFlush()
            val received = getReceivedRows()
            val saved = getSavedRowsCount()
            Log.d(
                TAG,
                "CSV recording finished: reason=$reason, file=$finishedName, " +
                    "flushResult=$flushed, receivedRows=$received, savedRows=$saved"
            )
        } catch (e: Exception) {
            Log.e(TAG, "Unable to finish CSV correctly", e)
        } finally {
            // Waits for any scheduled flush still writing, since shutdownNow does not wait for a
            // running task.
            synchronized(writerLock) {
                closeResources()
            }
            synchronized(lock) {
                isRecording = false
                isFinishing = false

                // Another instance may have started since, and its registration must stay.
                if (activeInstance === this) {
                    activeInstance = null
                }

                lastCompletedFileName = finishedName
                lastCompletedFileUri = finishedUri
                resetSessionState()
            }
        }

        return finishedUri
    }

    fun isRecording(): Boolean = synchronized(lock) { isRecording }

    fun getLastCompletedFileUri(): Uri? = synchronized(lock) { lastCompletedFileUri }

    fun getLastCompletedFileName(): String? = synchronized(lock) { lastCompletedFileName }

    fun getCurrentFileName(): String? = synchronized(lock) { currentFileName }

    /**
     * The entry is placed under Download/PPG as text/csv. The descriptor is kept so closeResources
     * can close it after the stream.
     */
    private fun createFileWithMediaStore(fileName: String) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "text/csv")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/PPG")
        }

        val resolver = appContext.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("MediaStore returned null URI")

        try {
            val descriptor = resolver.openFileDescriptor(uri, "w")
                ?: throw IllegalStateException("Unable to open CSV file descriptor")
            val stream = FileOutputStream(descriptor.fileDescriptor)
            parcelFileDescriptor = descriptor
            fileOutputStream = stream
            // UTF-8 output with a 32 KiB buffer, so most rows reach the stream only on forceFlush.
            writer = BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8), 32 * 1024)
            // Set last, so currentFileUri is non-null only once the writer is ready.
            currentFileUri = uri
        } catch (e: Exception) {
            // Removes the just-inserted entry so a failed open leaves no empty download behind.
            resolver.delete(uri, null, null)
            throw e
        }
    }

    private fun createLegacyDownloadsFile(fileName: String) {
        @Suppress("DEPRECATION")
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val ppgDir = File(downloadsDir, "PPG")
        if (!ppgDir.exists() && !ppgDir.mkdirs()) {
            throw IllegalStateException("Unable to create directory: ${ppgDir.absolutePath}")
        }

        var file = File(ppgDir, fileName)
        // A name already taken gets a " (n)" suffix, as MediaStore gives one on Android 10 and
        // later, so a start in the same second as the last one does not truncate that file.
        var copy = 1
        // If ppg_data_X.csv exists, this tries ppg_data_X (1).csv, then (2), and so on until a
        // free name is found.
        while (file.exists()) file = File(ppgDir, "${fileName.removeSuffix(".csv")} (${copy++}).csv")
        val stream = FileOutputStream(file, false)
        fileOutputStream = stream
        writer = BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8), 32 * 1024)
        currentFileUri = Uri.fromFile(file)
    }

    /**
     * Runs once per session because headerWritten is reset only by resetSessionState. With 2
     * columns it writes "timestamp,ppg1,ppg2,is_valid,segment_id,invalid_reason".
     */
    private fun writeHeader() {
        if (headerWritten) return

        val currentWriter = writer ?: throw IllegalStateException("CSV writer is null")
        val header = buildString {
            append("timestamp")
            for (index in 1..ppgColumnCount) {
                append(",ppg")
                append(index)
            }
            append(",is_valid,segment_id,invalid_reason\n")
        }

        currentWriter.write(header)
        currentWriter.flush()
        // Syncs the header to storage right away, so even a session with no flushed rows leaves a
        // valid CSV.
        fileOutputStream?.fd?.sync()
        headerWritten = true
    }

    private fun startPeriodicFlush() {
        // Stopping first means a repeated start never leaves two schedulers running.
        stopPeriodicFlush()
        scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "ppg-csv-writer").apply { isDaemon = true }
        }

        // With a fixed delay, the next run starts 10 s after the previous one ends, so a slow
        // flush never overlaps the next. The catch keeps one exception from cancelling all later
        // runs, which is what a scheduled executor does on an uncaught throw.
        scheduler?.scheduleWithFixedDelay({
            try {
                forceFlush()
            } catch (e: Exception) {
                Log.e(TAG, "Scheduled CSV flush failed", e)
            }
        }, FLUSH_INTERVAL_SECONDS, FLUSH_INTERVAL_SECONDS, TimeUnit.SECONDS)
    }

    private fun stopPeriodicFlush() {
        try {
            // shutdownNow cancels pending runs and interrupts a running one, but does not wait for
            // it.
            scheduler?.shutdownNow()
        } catch (e: Exception) {
            Log.e(TAG, "Unable to stop CSV scheduler", e)
        } finally {
            scheduler = null
        }
    }

    private fun countRows(value: String): Long {
        var count = 0L
        for (char in value) {
            if (char == '\n') count++
        }
        return count
    }

    /**
     * Flush and sync come before any close, since the descriptor is unusable afterwards. Each step
     * has its own try, so one failure does not skip the later closes.
     */
    private fun closeResources() {
        try {
            writer?.flush()
        } catch (e: Exception) {
            Log.e(TAG, "Writer flush failed during close", e)
        }

        try {
            fileOutputStream?.fd?.sync()
        } catch (e: Exception) {
            Log.e(TAG, "File sync failed during close", e)
        }

        try {
            writer?.close()
        } catch (e: Exception) {
            Log.e(TAG, "Writer close failed", e)
        }

        try {
            fileOutputStream?.close()
        } catch (e: Exception) {
            Log.e(TAG, "FileOutputStream close failed", e)
        }

        try {
            parcelFileDescriptor?.close()
        } catch (e: Exception) {
            Log.e(TAG, "ParcelFileDescriptor close failed", e)
        }

        writer = null
        fileOutputStream = null
        parcelFileDescriptor = null
    }

    /**
     * Leaves the writer fields, ppgColumnCount, isRecording and the last-completed values
     * untouched; callers close resources separately.
     */
    private fun resetSessionState() {
        pendingRows.setLength(0)
        currentFileUri = null
        currentFileName = null
        headerWritten = false
        receivedRows = 0L
        savedRows = 0L
        currentSegmentId = 0L
        startNewSegmentAfterInvalid = false
    }

    /**
     * Returns null for a valid packet, otherwise a reason code that is stored in the
     * invalid_reason column.
     */
    private fun classifyPacket(data: IntArray): String? {
        if (data.isEmpty()) return "empty_packet"

        var zeroCount = 0
        for (value in data) {
            if (value == 0) zeroCount++
        }

        // Checked before mostly_zero, so a fully zero packet always reports all_zero.
        if (zeroCount == data.size) return "all_zero"
        // With 10 columns, 9 zeros and one non-zero sample gives "mostly_zero"; 8 zeros is valid.
        // A single column has no such case: its one non-zero sample is valid.
        if (data.size > 1 && zeroCount >= data.size - 1) return "mostly_zero"

        return null
    }
}
