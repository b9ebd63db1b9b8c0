/*
 * Immutable pairing of a title with two resource ids, one plain and one for the selected state.
 */
package com.h2o.data

data class BottomNavigationData(
    val title: String,
    val resId: Int,
    val selectedResId: Int,
)
