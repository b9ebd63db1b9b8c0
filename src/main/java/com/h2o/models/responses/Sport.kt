/*
 * Describes one sport by integer id, name and an integer sort_order.
 */
package com.h2o.models.responses

data class Sport(
    val id: Int,
    val name: String,
    val sort_order: Int
)
