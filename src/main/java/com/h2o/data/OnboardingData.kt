package com.h2o.data

/**
 * Each button label comes with its own description, and every field is required.
 */
data class OnboardingData(
    val imageRes: Int,      // 图片资源
    val title: String,      // 标题
    val desc: String,       // 副标题描述
    val btn1: String,       // 第一个动作按钮
    val btn1Desc: String,   // 第一个按钮功能描述
    val btn2: String,       // 第二个动作按钮
    val btn2Desc: String    // 第二个按钮功能描述
)
