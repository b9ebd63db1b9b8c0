/*
 * Pairs the next domain state with the effects chosen for it, with no effects by default.
 */
package com.h2o.services.ppg.domain

data class PpgDecision(val state: PpgDomainState, val effects: List<PpgEffect> = emptyList())
