/*
 * Holds one user account as a data class: a required id, integer pro flag, email and names,
 * nullable profile and timestamp fields, and sports as both ids and Sport objects.
 */
package com.h2o.models.responses

data class User(
    val id: Int,
    val is_pro: Int,
    val email: String,

    val first_name: String,
    val last_name: String,
    val name: String,

    val gender: String?,
    val birth_year: Int?,
    val birth_month: Int?,
    val weight_kg: Double?,
    val height_cm: Double?,

    val units: String?,
    val activity_level: String?,

    val is_active: Int?,
    val created_at: String?,
    val updated_at: String?,
    val last_login: String?,

    val sport_ids: List<Int>,
    val sports: List<Sport>
)
