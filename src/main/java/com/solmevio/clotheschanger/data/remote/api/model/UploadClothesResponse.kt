/*
 * Gson maps the clothes_type, image_id and is_clothes keys onto the camelCase properties below.
 */
package com.solmevio.clotheschanger.data.remote.api.model

import com.google.gson.annotations.SerializedName

data class UploadClothesResponse(
    @SerializedName("clothes_type")
    val clothesType: String,
    @SerializedName("image_id")
    val imageId: String,
    @SerializedName("is_clothes")
    val isClothes: Boolean
)
