// Stands in for the h2o backend's data and endpoint logic (accounts, sessions, sports, water
// intake, PPG windows and analytics), kept in memory for the local server in LocalBackend.kt.
package com.h2o.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * The backend's state and the work behind each endpoint. Times are "yyyy-MM-dd HH:mm:ss", as the
 * app sends and parses them; in that form string order is time order.
 */
class BackendStore {
    private class Account(val id: Int, var passwordHash: String, val profile: JsonObject, val createdAt: String) {
        var sportIds: List<Int> = emptyList()
        var updatedAt: String = createdAt
        var lastLogin: String? = null
        val email: String get() = profile.get("email").asString
    }

    private class Session(val userId: Int, val expiresAt: LocalDateTime)

    private class Sport(val id: Int, val name: String, val sortOrder: Int, val active: Boolean)

    private class Intake(val id: Int, val userId: Int, var atTime: String, var amountMl: Int, var note: String)

    private class PpgWindow(val id: Int, val userId: Int, val fields: Map<String, String>, val csv: String)

    private val accounts = mutableListOf<Account>()
    private val sessions = mutableMapOf<String, Session>()
    private val resetTokens = mutableMapOf<String, Int>()
    private val intakes = mutableListOf<Intake>()
    private val windows = mutableListOf<PpgWindow>()
    private var nextId = 1
    private val random = SecureRandom()

    /** The catalogue behind /sports.php; inactive entries are left out when active=1. */
    private val sports = listOf(
        Sport(1, "Running", 1, true), Sport(2, "Cycling", 2, true), Sport(3, "Swimming", 3, true),
        Sport(4, "Football", 4, true), Sport(5, "Basketball", 5, true), Sport(6, "Tennis", 6, true),
        Sport(7, "Strength training", 7, true), Sport(8, "Yoga", 8, true), Sport(9, "Hiking", 9, true),
        Sport(10, "Rowing", 10, false)
    )

    fun routes(): Map<String, Route> = mapOf(
        "/register.php" to Route("POST", ::register),
        "/update_profile.php" to Route("POST", ::updateProfile),
        "/login.php" to Route("POST", ::login),
        "/get_user_settings.php" to Route("POST") { call -> ok("server_time" to now(), "user" to user(account(call.userId))) },
        "/sports.php" to Route("POST", ::sportsList),
        "/water_intake_callback.php" to Route("POST", ::addIntake),
        "/water_intake_get.php" to Route("GET", ::listIntake),
        "/water_intake_edit.php" to Route("POST", ::editIntake),
        "/water_intake_delete.php" to Route("POST", ::deleteIntake),
        "/update_user_sports.php" to Route("POST", ::updateSports),
        "/analytics.php" to Route("GET", ::analytics),
        "/request_password_reset.php" to Route("POST", ::requestPasswordReset),
        "/reset_password.php" to Route("POST", ::resetPassword),
        "/manual_ppg_intake.php" to Route("POST") { call -> storeWindow(call, withEndTime = true) },
        "/upload_window.php" to Route("POST") { call -> storeWindow(call, withEndTime = false) }
    )

    /** The signed-in user of a bearer token, or null when the token is unknown or expired. */
    fun sessionUser(token: String?): Int? {
        val session = sessions[token ?: return null] ?: return null
        return if (session.expiresAt.isAfter(LocalDateTime.now())) session.userId else null
    }

    // --- accounts -------------------------------------------------------------------------

    private fun register(call: Call): Any {
        val email = call.json.text("email")?.lowercase()
        val password = call.json.text("password")
        if (email.isNullOrEmpty() || !email.contains('@') || password.isNullOrEmpty()) {
            throw ApiError(400, "A valid email and a password are required")
        }
        if (accounts.any { it.email == email }) throw ApiError(409, "This email is already registered")
        val account = Account(nextId++, hash(password), JsonObject(), now())
        copyProfile(call.json, account.profile)
        account.profile.addProperty("email", email)
        accounts.add(account)
        return ok("message" to "Registered", "user" to resultSet(account))
    }

    private fun updateProfile(call: Call): Any {
        val account = account(call.userId)
        val email = call.json.text("email")?.lowercase()
        if (!email.isNullOrEmpty() && accounts.any { it.email == email && it !== account }) {
            throw ApiError(409, "This email is already registered")
        }
        copyProfile(call.json, account.profile)
        if (!email.isNullOrEmpty()) account.profile.addProperty("email", email)
        call.json.text("password")?.takeIf { it.isNotEmpty() }?.let { account.passwordHash = hash(it) }
        account.updatedAt = now()
        return ok("message" to "Profile updated", "user" to resultSet(account))
    }

    private fun login(call: Call): Any {
        val email = call.json.text("email")?.lowercase()
        val password = call.json.text("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) throw ApiError(400, "Email and password are required")
        val account = accounts.find { it.email == email && it.passwordHash == hash(password) }
            ?: throw ApiError(401, "Invalid email or password")
        val token = newToken()
        val expiresAt = LocalDateTime.now().plusDays(30).truncatedTo(ChronoUnit.SECONDS)
        sessions[token] = Session(account.id, expiresAt)
        account.lastLogin = now()
        return ok(
            "message" to "Logged in", "token" to token, "expires_at" to expiresAt.format(TIME),
            "user_id" to account.id, "user" to user(account)
        )
    }

    /** Mails are not sent here: the reset token is printed where the server runs. */
    private fun requestPasswordReset(call: Call): Any {
        val email = call.json.text("email")?.lowercase()
        if (email.isNullOrEmpty()) throw ApiError(400, "Email is required")
        val account = accounts.find { it.email == email } ?: throw ApiError(404, "No account with this email")
        val token = newToken()
        resetTokens[token] = account.id
        println("BackendStore: password reset token for $email: $token")
        return ok("message" to "Password reset instructions were sent to $email")
    }

    /** Takes a reset token from the mail or the token of a live session; signs every session out. */
    private fun resetPassword(call: Call): Any {
        val password = call.json.text("password")
        val token = call.json.text("token")
        if (password.isNullOrEmpty()) throw ApiError(400, "A new password is required")
        val userId = resetTokens.remove(token) ?: sessionUser(token) ?: throw ApiError(401, "Invalid or expired reset token")
        account(userId).passwordHash = hash(password)
        sessions.values.removeAll { it.userId == userId }
        return ok("message" to "Password updated")
    }

    // --- sports ---------------------------------------------------------------------------

    private fun sportsList(call: Call): Any =
        ok("sports" to sports.filter { it.active || call.query["active"] != "1" }.sortedBy { it.sortOrder }.map(::sportJson))

    private fun updateSports(call: Call): Any {
        val account = account(call.userId)
        val ids = call.json.get("sport_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }
            ?: throw ApiError(400, "sport_ids must be a list")
        ids.firstOrNull { id -> sports.none { it.id == id } }?.let { throw ApiError(400, "Unknown sport id $it") }
        account.sportIds = ids.distinct()
        account.updatedAt = now()
        return ok("message" to "Sports updated")
    }

    // --- water intake (the app sends amountMl/atTime; amount_ml/at_time are taken too) -----

    private fun addIntake(call: Call): Any {
        val userId = call.userId
        val amount = amount(call.json) ?: throw ApiError(400, "amount_ml must be a positive number")
        val atTime = time(call.json.text("atTime", "at_time"), "at_time")
        intakes.add(Intake(nextId++, userId, atTime, amount, call.json.text("note").orEmpty()))
        return ok("message" to "Water intake saved")
    }

    private fun listIntake(call: Call): Any {
        val userId = call.userId
        val id = call.query["id"]?.let { it.toIntOrNull() ?: throw ApiError(400, "id must be a number") }
        val from = call.query["from"]?.let { time(it, "from") }
        val to = call.query["to"]?.let { time(it, "to") }
        val rows = intakes.filter {
            it.userId == userId && (id == null || it.id == id) && within(it.atTime, from, to)
        }.sortedBy { it.atTime }
        return ok("message" to "${rows.size} entries", "rows" to rows.map {
            mapOf("id" to it.id.toString(), "at_time" to it.atTime, "amount_ml" to it.amountMl.toString(), "note" to it.note)
        })
    }

    private fun editIntake(call: Call): Any {
        val intake = ownIntake(call)
        val json = call.json
        if (json.text("amountMl", "amount_ml") != null) {
            intake.amountMl = amount(json) ?: throw ApiError(400, "amount_ml must be a positive number")
        }
        json.text("atTime", "at_time")?.let { intake.atTime = time(it, "at_time") }
        json.text("note")?.let { intake.note = it }
        return ok("message" to "Water intake updated")
    }

    private fun deleteIntake(call: Call): Any {
        intakes.remove(ownIntake(call))
        return ok("message" to "Water intake deleted")
    }

    private fun ownIntake(call: Call): Intake {
        val userId = call.userId
        val id = call.json.int("id") ?: throw ApiError(400, "id is required")
        return intakes.find { it.id == id && it.userId == userId } ?: throw ApiError(404, "No water intake entry $id")
    }

    private fun amount(json: JsonObject): Int? = json.int("amountMl", "amount_ml")?.takeIf { it > 0 }

    // --- PPG windows and analytics ----------------------------------------------------------

    /**
     * Stores the uploaded CSV with a window derived from it: duration from the form, else from
     * end_time - start_time, else from the CSV's first and last timestamps (epoch ms); sample rate
     * from the form, else samples (rows x ppg columns) over the duration.
     */
    private fun storeWindow(call: Call, withEndTime: Boolean): Any {
        val userId = call.userId
        val form = call.form
        fun field(name: String) = form[name]?.second?.trim()?.takeIf { it.isNotEmpty() }
        val (fileName, csv) = form["ppg_file"] ?: throw ApiError(400, "ppg_file is required")
        val start = time(field("start_time"), "start_time")
        val end = if (withEndTime) time(field("end_time"), "end_time") else null
        if (end != null && end < start) throw ApiError(400, "end_time is before start_time")

        val lines = csv.lines().filter { it.isNotBlank() }
        val header = lines.firstOrNull()?.split(',').orEmpty()
        val ppgColumns = header.count { it.startsWith("ppg") }
        val rows = lines.drop(1).map { it.split(',') }
        if (header.firstOrNull() != "timestamp" || ppgColumns == 0 || rows.isEmpty()) {
            throw ApiError(400, "ppg_file holds no PPG rows")
        }
        val stamps = rows.mapNotNull { it.first().toLongOrNull() }
        val duration = field("duration_sec")?.toDoubleOrNull()
            ?: end?.let { ChronoUnit.SECONDS.between(parse(start), parse(it)).toDouble() }
            ?: stamps.takeIf { it.size > 1 }?.let { (it.last() - it.first()) / 1000.0 }
            ?: 0.0
        val rate = field("sample_rate_hz")?.toDoubleOrNull()
            ?: if (duration > 0) rows.size * ppgColumns / duration else 0.0

        val window = PpgWindow(nextId++, userId, mapOf(
            "start_time" to start,
            "duration_sec" to number(duration),
            "sample_rate_hz" to number(rate),
            "hr_bpm" to reading(field("hr_bpm")),
            "body_temp_c" to reading(field("body_temp_c")),
            "weight" to reading(field("weight")),
            "class_id" to field("class_id").orEmpty(),
            "file_name" to fileName.orEmpty()
        ), csv)
        windows.add(window)
        return ok("message" to "PPG window stored", "window_id" to window.id.toString())
    }

    private fun analytics(call: Call): Any {
        val userId = call.userId
        if (call.query["user_id"]?.toIntOrNull() != userId) throw ApiError(403, "user_id is not the signed-in user")
        val start = time(call.query["start"], "start")
        val end = time(call.query["end"], "end")
        return ok(
            "user_id" to userId,
            "range" to mapOf("start" to start, "end" to end),
            "windows" to windows.filter { it.userId == userId && within(it.fields.getValue("start_time"), start, end) }
                .sortedBy { it.fields["start_time"] }
                .map { w ->
                    mapOf("window_id" to w.id.toString()) +
                        listOf("start_time", "duration_sec", "sample_rate_hz", "hr_bpm", "body_temp_c").associateWith { w.fields.getValue(it) }
                },
            "water_intake" to intakes.filter { it.userId == userId && within(it.atTime, start, end) }
                .sortedBy { it.atTime }
                .map { mapOf("id" to it.id.toString(), "at_time" to it.atTime, "amount_ml" to it.amountMl.toString(), "note" to it.note) }
        )
    }

    // --- answers ------------------------------------------------------------------------------

    private fun account(id: Int) = accounts.find { it.id == id } ?: throw ApiError(404, "No such user")

    /** The User model the app reads after login and from get_user_settings. */
    private fun user(account: Account): JsonObject = account.profile.deepCopy().apply {
        addProperty("id", account.id)
        addProperty("is_pro", 0)
        addProperty("name", listOfNotNull(text("first_name"), text("last_name")).joinToString(" "))
        addProperty("is_active", 1)
        addProperty("created_at", account.createdAt)
        addProperty("updated_at", account.updatedAt)
        addProperty("last_login", account.lastLogin)
        add("sport_ids", GSON.toJsonTree(account.sportIds))
        add("sports", GSON.toJsonTree(sports.filter { it.id in account.sportIds }.map(::sportJson)))
        if (!has("first_name")) addProperty("first_name", "")
        if (!has("last_name")) addProperty("last_name", "")
    }

    /** The ResultSet model of register/update_profile answers; its fields are all non-null. */
    private fun resultSet(account: Account): Map<String, Any> = with(account.profile) {
        mapOf(
            "id" to account.id, "first_name" to text("first_name").orEmpty(), "last_name" to text("last_name").orEmpty(),
            "email" to account.email, "gender" to text("gender").orEmpty(), "age" to (int("age") ?: 0),
            "weight_kg" to (get("weight_kg")?.asDouble ?: 0.0), "height_cm" to (get("height_cm")?.asDouble ?: 0.0)
        )
    }

    private fun sportJson(sport: Sport) = mapOf("id" to sport.id, "name" to sport.name, "sort_order" to sport.sortOrder)

    private fun ok(vararg fields: Pair<String, Any?>): Map<String, Any?> = mapOf("status" to "ok") + fields

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
        val GSON = Gson()

        /** The profile keys that register and update_profile keep; other keys are ignored. */
        val PROFILE_KEYS = listOf(
            "first_name", "last_name", "gender", "age", "units", "height_cm", "weight_kg",
            "activity_level", "birth_month", "birth_year"
        )

        fun copyProfile(from: JsonObject, to: JsonObject) {
            for (key in PROFILE_KEYS) {
                val value = from.get(key)?.takeUnless { it.isJsonNull } ?: continue
                to.add(key, if (key == "activity_level") JsonPrimitive(value.asString.lowercase()) else value)
            }
        }

        fun now(): String = LocalDateTime.now().format(TIME)

        fun parse(text: String): LocalDateTime = LocalDateTime.parse(text, TIME)

        /** The text of a required time, checked to be "yyyy-MM-dd HH:mm:ss". */
        fun time(text: String?, name: String): String {
            if (text.isNullOrEmpty()) throw ApiError(400, "$name is required")
            try {
                parse(text)
            } catch (_: DateTimeParseException) {
                throw ApiError(400, "$name must be yyyy-MM-dd HH:mm:ss")
            }
            return text
        }

        fun within(time: String, from: String?, to: String?) =
            (from == null || time >= from) && (to == null || time <= to)

        /** A sensor reading as the app draws it: a number with a dot, or blank ("36,6" → "36.6"). */
        fun reading(text: String?): String =
            text?.replace(',', '.')?.toDoubleOrNull()?.let { number(it) }.orEmpty()

        fun number(value: Double): String =
            String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')

        fun hash(password: String): String =
            MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

        fun JsonObject.text(vararg keys: String): String? =
            keys.firstNotNullOfOrNull { key -> get(key)?.takeUnless { it.isJsonNull }?.asString?.trim() }

        /** A whole number sent as a JSON number or as numeric text. */
        fun JsonObject.int(vararg keys: String): Int? = text(*keys)?.toDoubleOrNull()?.toInt()
    }

    private fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
}
