/*
 * Immutable item with a numeric id, a title and a description that may be null.
 */
package com.h2o.data

data class SportsSpinnerData(
    val id: Int,
    val title: String,
    val desc: String?
)
