/*
 * Gson maps download_signed_url into urlResult, which can be null.
 */
package com.solmevio.clotheschanger.data.remote.api.model

import com.google.gson.annotations.SerializedName

data class CheckStatusResponse(
    @SerializedName("download_signed_url")
    val urlResult: String?
)
