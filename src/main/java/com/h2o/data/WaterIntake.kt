package com.h2o.data

/**
 * amount_ml and at_time are strings and must be parsed before any arithmetic or ordering.
 */
data class WaterIntake(
    val id: String,           // 唯一ID
    val at_time: String,      // 饮水发生时间
    val amount_ml: String,    // 饮水量（毫升）
    val note: String?         // 可选备注
)
