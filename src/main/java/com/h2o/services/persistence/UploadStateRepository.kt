/*
 * Contract for tracking upload jobs: query states, mark a job enqueued, subscribe observers and
 * release the subscription with close.
 */
package com.h2o.services.persistence

interface UploadStateRepository {
	fun states(): List<UploadState>

	fun state(uniqueWorkName: String): UploadState?

	fun isAnyPpgUploadActive(): Boolean

	fun markEnqueued(uniqueWorkName: String)

	fun addObserver(observer: UploadStateObserver)

	fun removeObserver(observer: UploadStateObserver)

	fun close()
}
