/*
 * Callback that receives the full list of upload states after each change.
 */
package com.h2o.services.persistence

fun interface UploadStateObserver {
	fun onUploadStateChanged(states: List<UploadState>)
}
