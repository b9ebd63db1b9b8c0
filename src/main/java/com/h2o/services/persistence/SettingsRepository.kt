/*
 * Contract for reading and storing the weight setting as an unparsed string.
 */
package com.h2o.services.persistence

interface SettingsRepository {
	fun getWeight(): String

	fun setWeight(value: String)
}
