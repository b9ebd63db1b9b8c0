/*
 * Holds an id, names, email, gender, age, weight and height as one immutable value.
 */
package com.h2o.models.responses

data class ResultSet(val id: Int,
                     val first_name: String,
                     val last_name: String,
                     val email: String,
                     val gender: String,
                     val age: Int,
                     val weight_kg: Double,
                     val height_cm: Double)
