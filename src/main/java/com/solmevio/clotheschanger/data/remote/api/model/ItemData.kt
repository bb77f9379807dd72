/*
 * Gson fills this from JSON through SerializedName keys, so version_code lands in version.
 */
package com.solmevio.clotheschanger.data.remote.api.model

import com.google.gson.annotations.SerializedName

/**
 * Holds male and female clothes lists; every property is var, so parsed values can be reassigned.
 */
data class ItemData(
    @SerializedName("male_clothes")
    var maleClothes: ArrayList<ItemClothes>,
    @SerializedName("female_clothes")
    var femaleClothes: ArrayList<ItemClothes>,
    @SerializedName("version_code")
    var version: Int,
    @SerializedName("number_ads")
    var numberAds: Int,
    @SerializedName("credit")
    var credit: Int
)
