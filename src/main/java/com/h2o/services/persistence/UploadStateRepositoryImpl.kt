/*
 * Mirrors the WorkManager jobs tagged with uploadTag as an in-memory list of UploadState and
 * passes each change to observers. Construction subscribes to the tag's LiveData, so each
 * WorkManager emission rebuilds the whole list in update. markEnqueued lets callers add an
 * ENQUEUED entry before WorkManager reports the job. The list sits in an AtomicReference and is
 * always replaced, never changed in place. The observer list is guarded by observerLock and copied
 * before callbacks run outside the lock.
 */
package com.h2o.services.persistence

import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.atomic.AtomicReference

class UploadStateRepositoryImpl(
    private val workManager: WorkManager,
    private val uploadTag: String,
) : UploadStateRepository {

    private val current = AtomicReference<List<UploadState>>(emptyList())
    private val observers = mutableListOf<UploadStateObserver>()
    private val observerLock = Any()
    private val workLiveData = workManager.getWorkInfosByTagLiveData(uploadTag)
    private val workObserver = Observer<List<WorkInfo>> { workInfos ->
        update(workInfos)
    }

    init {
        // observeForever needs no lifecycle owner but must run on the main thread, so the
        // constructor must too; the subscription lasts until close.
        workLiveData.observeForever(workObserver)
    }

    override fun states(): List<UploadState> = current.get()

    override fun state(uniqueWorkName: String): UploadState? =
        states().firstOrNull { it.uniqueWorkName == uniqueWorkName }

    override fun isAnyPpgUploadActive(): Boolean =
        states().any { it.active }

    override fun markEnqueued(uniqueWorkName: String) {
        // An already active entry is kept; otherwise any stale entry is replaced by a fresh ENQUEUED one.
        val updated = current.updateAndGet { states ->
            if (states.any { it.uniqueWorkName == uniqueWorkName && it.active }) {
                states
            } else {
                states.filterNot { it.uniqueWorkName == uniqueWorkName } +
                    UploadState(uniqueWorkName, UploadWorkStatus.ENQUEUED, 0)
            }
        }
        notifyObservers(updated)
    }

    override fun addObserver(observer: UploadStateObserver) {
        val shouldDeliver = synchronized(observerLock) {
            // Observers are compared by identity, so one instance is registered once, and only a
            // new registration gets the current states right away, outside the lock.
            if (observers.none { it === observer }) {
                observers += observer
                true
            } else {
                false
            }
        }
        if (shouldDeliver) {
            observer.onUploadStateChanged(states())
        }
    }

    override fun removeObserver(observer: UploadStateObserver) {
        synchronized(observerLock) {
            observers.removeAll { it === observer }
        }
    }

    override fun close() {
        workLiveData.removeObserver(workObserver)
    }

    private fun update(workInfos: List<WorkInfo>?) {
        val updated = workInfos.orEmpty().mapNotNull { info ->
            info.tags.firstOrNull { it.startsWith(WORK_NAME_PREFIX) }?.let { uniqueWorkName ->
                UploadState(
                    uniqueWorkName = uniqueWorkName,
                    status = UploadWorkStateMapper.map(info.state),
                    runAttemptCount = info.runAttemptCount,
                )
            }
        }
        // Replacing the list whole also discards any entry from markEnqueued that WorkManager has
        // not yet reported.
        current.set(updated)
        notifyObservers(updated)
    }

    private fun notifyObservers(states: List<UploadState>) {
        val snapshot = synchronized(observerLock) { observers.toList() }
        // Each callback's exception is caught, so later observers are still notified.
        snapshot.forEach { observer ->
            runCatching { observer.onUploadStateChanged(states) }
        }
    }

    companion object {
        const val WORK_NAME_PREFIX = "ppg_upload_"
    }
}
