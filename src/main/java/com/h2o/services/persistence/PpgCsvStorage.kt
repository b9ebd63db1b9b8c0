/*
 * Contract for checking whether a stored CSV URI is still readable.
 */
package com.h2o.services.persistence

interface PpgCsvStorage {
    fun canOpenForRead(uri: String): Boolean
}
