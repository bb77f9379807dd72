/*
 * Gson target for an object whose token field may be absent.
 */
package com.solmevio.clotheschanger.data.remote.api.service

import com.google.gson.annotations.SerializedName

data class DataTokenBabyResponse(
    @SerializedName("token")
    val token: String?
)
