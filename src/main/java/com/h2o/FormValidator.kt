/*
 * Stateless form checks that each return an error message to show, or null when the input passes.
 * Email is trimmed before it is matched against the platform email pattern, and passwords need at
 * least 8 characters. The confirmation check is plain equality, so two nulls count as matching.
 */
package com.h2o

import android.util.Patterns

object FormValidator {

    fun validateEmail(email: String?): String? {
        if (email.isNullOrBlank()) return "Email required"
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) return "Invalid email"
        return null
    }

    fun validatePassword(password: String?): String? {
        if (password.isNullOrBlank()) return "Password required"
        if (password.length < 8) return "Min length 8"
        return null
    }

    fun validateConfirmPassword(password: String?, confirmPassword: String?): String? {
        if (password != confirmPassword) return "Passwords do not match"
        return null
    }

    fun validateRequired(field: String?, fieldName: String): String? {
        if (field.isNullOrBlank()) return if (fieldName.isEmpty()) "Required" else "$fieldName required"
        return null
    }
}
