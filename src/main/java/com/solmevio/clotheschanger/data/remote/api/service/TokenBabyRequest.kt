/*
 * Holds a single Int, serialized under the JSON key type.
 */
package com.solmevio.clotheschanger.data.remote.api.service

import com.google.gson.annotations.SerializedName

data class TokenBabyRequest(
    @SerializedName("type")
    val type: Int
)
