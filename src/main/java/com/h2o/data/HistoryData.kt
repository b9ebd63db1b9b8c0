package com.h2o.data

/**
 * The lists are non-null types, so an empty history needs empty lists.
 */
data class HistoryData(
    val status: String,
    val user_id: Int,         // 用户 ID
    val range: Range,         // 时间范围
    val windows: List<Window>,// 时间窗列表
    val water_intake: List<WaterIntake> // 饮水记录
)
