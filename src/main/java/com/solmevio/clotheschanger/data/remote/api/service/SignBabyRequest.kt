/*
 * Holds three non-null strings; SerializedName fixes each JSON key, so renaming a property keeps
 * the key unchanged.
 */
package com.solmevio.clotheschanger.data.remote.api.service

import com.google.gson.annotations.SerializedName

data class SignBabyRequest(
    @SerializedName("deviceInfo")
    val deviceInfo: String,
    @SerializedName("systemInfo")
    val systemInfo: String,
    @SerializedName("uid")
    val uid: String
)
