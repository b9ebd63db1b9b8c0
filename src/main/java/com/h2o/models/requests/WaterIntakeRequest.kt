package com.h2o.models.requests

/**
 * Body of /water_intake_callback.php and /water_intake_edit.php. The bottom sheet keeps one
 * instance and fills it field by field, so every property is a var with a default; id is set only
 * when an existing entry is edited. atTime is "yyyy-MM-dd HH:mm:ss" in device-local time.
 */
data class WaterIntakeRequest(
    var amountMl: Int = 0,
    var atTime: String? = null,
    var id: Int? = null
)
