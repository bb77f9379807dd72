/*
 * Fetches the item catalogue JSON, with the signature sent as a query parameter, as a Call.
 */
package com.solmevio.clotheschanger.data.remote.api.service

import com.solmevio.clotheschanger.data.remote.api.model.ItemData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiServiceData {
    @GET("data/items/items.json")
    fun getItemClothes(@Query("signature") signature: String): Call<ItemData>
}
