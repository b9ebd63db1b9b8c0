/*
 * Exposes ProfileActivity's combined profile and sports update as an extension, passing both
 * requests straight to performProfileUpdateNetworkWork and returning its result.
 */
package com.h2o.activities

import com.h2o.models.requests.SignUpRequest
import com.h2o.models.requests.UpdateSportsRequest

internal suspend fun ProfileActivity.updateProfileResult(
    profileRequest: SignUpRequest,
    sportsRequest: UpdateSportsRequest,
): ProfileActivity.ProfileUpdateFlowResult =
    performProfileUpdateNetworkWork(profileRequest, sportsRequest)
