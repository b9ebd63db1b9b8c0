package com.h2o.models.requests

/**
 * Body of /update_user_sports.php. sport_ids is reassigned from the chosen sports just before the
 * request is sent, so it is a var.
 */
data class UpdateSportsRequest(
    var sport_ids: List<Int>
)
