/*
 * Same c, d, m shape as SuperResolutionResponse, but d is DataTokenBabyResponse and m is non-null.
 */
package com.solmevio.clotheschanger.data.remote.api.service

import com.google.gson.annotations.SerializedName

data class TokenBabyResponse(
    @SerializedName("c")
    val c: Int,
    @SerializedName("d")
    val d: DataTokenBabyResponse?,
    @SerializedName("m")
    val m: String
)
