/*
 * Grades the recording sample rate, from not recording to healthy.
 */
package com.h2o.activities.logs

enum class FrequencyStatus {
    INACTIVE,
    ERROR,
    WARNING,
    OK,
}
