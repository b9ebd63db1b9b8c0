/*
 * Gives a URI string its own type; value classes usually stay unboxed.
 */
package com.h2o.services.persistence

@JvmInline
value class ContentUri(val value: String)
