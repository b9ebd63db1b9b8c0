/*
 * Runs packet processing on one background thread fed by a bounded queue, so callers hand packets
 * off without waiting for them to be processed. A session opens with startAccepting, feeds packets
 * through enqueue, can block in awaitDrain until everything queued so far has run, and ends with
 * shutdown, which cannot be undone. When the queue is full, new packets are counted as dropped and
 * refused rather than blocking the caller. The drop count resets at each startAccepting, and
 * queue-pressure warnings are limited to one per second.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * capacity bounds only the waiting tasks; the task the worker is running is not counted, so up to
 * capacity + 1 packets can be pending.
 */
class PpgPacketQueue(
    private val capacity: Int,
    private val drainTimeoutMs: Long,
    private val isRecording: () -> Boolean,
    private val processPacket: (ByteArray, Long) -> Unit,
    private val logInfo: (String) -> Unit = { message -> AppLogger.i(TAG, message) },
) {
    companion object {
        private const val TAG = "H2O PpgPacketQueue"
    }

    private val executor: ThreadPoolExecutor
    private val accepting = AtomicBoolean(false)
    private val shutdown = AtomicBoolean(false)
    private val droppedPackets = AtomicLong(0)
    @Volatile
    private var lastQueuePressureLogAt = 0L

    private val workerThreadName = "ppg-packet-worker"
    private val queuePressureThreshold = 50
    private val queuePressureLogIntervalMs = 1_000L

    init {
        // With one core thread and one maximum thread, tasks run strictly in submission order, and
        // a full queue goes straight to the rejection handler because no extra thread can start.
        executor = ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            ArrayBlockingQueue(capacity),
            { runnable ->
                Thread(runnable, workerThreadName).apply {
                    priority = Thread.NORM_PRIORITY
                }
            },
            // Counts the drop, logs the first and every 100th, then rejects the task.
            { _, poolExecutor ->
                val dropped = droppedPackets.incrementAndGet()
                // With capacity 10 and a stalled worker, drops 1, 100, 200 and so on are logged,
                // and the rest are only counted.
                if (dropped == 1L || dropped % 100L == 0L) {
                    AppLogger.e(
                        TAG,
                        "PPG processing queue overflow: dropped=$dropped, " +
                            "queueSize=${poolExecutor.queue.size}, capacity=$capacity"
                    )
                }
                // Throwing lets enqueue catch the rejection and return false instead of losing the
                // packet silently.
                throw RejectedExecutionException("PPG packet queue rejected task")
            }
        )
    }

    fun startAccepting() {
        accepting.set(true)
        droppedPackets.set(0)
        lastQueuePressureLogAt = 0L
    }

    fun stopAccepting() {
        accepting.set(false)
    }

    fun enqueue(value: ByteArray, receivedAt: Long): Boolean {
        // Each gate returns false before any copy or submission, so a refused packet costs
        // nothing.
        if (!accepting.get()) return false
        if (!isRecording()) return false
        if (shutdown.get()) return false

        // The copy lets the caller reuse its buffer as soon as enqueue returns.
        val notificationValue = value.copyOf()
        return try {
            executor.execute {
                try {
                    processPacket(notificationValue, receivedAt)
                } catch (throwable: Exception) {
                    AppLogger.e(TAG, "Unexpected queued PPG processing error", throwable)
                }
            }
            // Pressure is checked only after a successful submit.
            logQueuePressure()
            true
        } catch (_: RejectedExecutionException) {
            false
        }
    }

    fun size(): Int = executor.queue.size

    fun droppedCount(): Long = droppedPackets.get()

    fun isAccepting(): Boolean = accepting.get()

    fun awaitDrain(timeoutMs: Long = drainTimeoutMs): Boolean {
        // Waiting on the worker thread itself would deadlock.
        if (Thread.currentThread().name == workerThreadName) return true
        val drainLatch = CountDownLatch(1)
        return try {
            // The latch task queues behind every packet already submitted, so its countdown means
            // they have all run. A full or shut-down executor rejects it through the same handler,
            // which also raises the dropped count, and false is returned.
            executor.execute { drainLatch.countDown() }
            val completed = drainLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
            if (!completed) {
                AppLogger.w(TAG, "Timed out waiting for PPG queue drain: queueSize=${executor.queue.size}")
            }
            completed
        } catch (throwable: Exception) {
            // An interrupted wait sets the thread's interrupt flag again for the caller to see.
            if (throwable is InterruptedException) Thread.currentThread().interrupt()
            AppLogger.e(TAG, "Unable to wait for PPG queue drain", throwable)
            false
        }
    }

    fun shutdown() {
        // Only the first call proceeds; later calls return at once.
        if (!shutdown.compareAndSet(false, true)) return
        stopAccepting()
        try {
            executor.shutdown()
            // Queued packets get up to drainTimeoutMs to finish; shutdownNow then interrupts the
            // worker and returns the tasks that never started.
            if (!executor.awaitTermination(drainTimeoutMs, TimeUnit.MILLISECONDS)) {
                val tasks = executor.shutdownNow()
                AppLogger.w(
                    TAG,
                    "PPG executor forced shutdown: cancelledTasks=${tasks.size}, remainingQueue=${executor.queue.size}"
                )
            } else {
                logInfo("PPG executor shut down successfully")
            }
        } catch (throwable: InterruptedException) {
            Thread.currentThread().interrupt()
            val tasks = executor.shutdownNow()
            AppLogger.w(
                TAG,
                "PPG executor shutdown interrupted: cancelledTasks=${tasks.size}",
                throwable
            )
        } catch (throwable: Exception) {
            val tasks = executor.shutdownNow()
            AppLogger.e(
                TAG,
                "Unable to shut down PPG executor: cancelledTasks=${tasks.size}",
                throwable
            )
        }
    }

    private fun logQueuePressure() {
        val queuedTasks = executor.queue.size
        val now = System.currentTimeMillis()
        // With size 60 and the last warning 400 ms ago, nothing is logged; at 1,000 ms it logs
        // again.
        if (queuedTasks >= queuePressureThreshold &&
            now - lastQueuePressureLogAt >= queuePressureLogIntervalMs
        ) {
            lastQueuePressureLogAt = now
            AppLogger.w(TAG, "PPG queue pressure: size=$queuedTasks, capacity=$capacity")
        }
    }
}
