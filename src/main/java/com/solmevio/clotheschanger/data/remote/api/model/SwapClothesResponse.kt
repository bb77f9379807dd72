/*
 * Gson reads the JSON task_id key into the taskId string.
 */
package com.solmevio.clotheschanger.data.remote.api.model

import com.google.gson.annotations.SerializedName

data class SwapClothesResponse(
    @SerializedName("task_id")
    val taskId: String
)
