/*
 * Gson maps JSON keys c, d and m; d is a nullable list of strings, m a non-null string.
 */
package com.solmevio.clotheschanger.data.remote.api.service

import com.google.gson.annotations.SerializedName

data class UploadBabyResponse(
    @SerializedName("c")
    val c: Int,
    @SerializedName("d")
    val d: List<String>?,
    @SerializedName("m")
    val m: String
)
