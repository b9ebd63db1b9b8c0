/*
 * Holds measured sample and packet rates, their counts, the interval, and whether the rate is
 * acceptable.
 */
package com.h2o.services.ppg

data class PpgRateResult(

    val sampleRate: Double,

    val packetRate: Double,

    val samples: Long,

    val packets: Long,

    val intervalSeconds: Double,

    val isRateAcceptable: Boolean
)
