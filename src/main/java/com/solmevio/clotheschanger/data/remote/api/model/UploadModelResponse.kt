/*
 * Gson maps good_clothes_types into a string list, plus image_id and the is_good flag.
 */
package com.solmevio.clotheschanger.data.remote.api.model

import com.google.gson.annotations.SerializedName

data class UploadModelResponse(
    @SerializedName("good_clothes_types")
    val goodClothesTypes: List<String>,
    @SerializedName("image_id")
    val imageId: String,
    @SerializedName("is_good")
    val isGood: Boolean
)
