/*
 * Builds a Retrofit client for the clothes-swap endpoints. It uses whatever Constants.baseUrl
 * holds when create is called and decodes JSON with Gson, with no callback executor set.
 */
package com.solmevio.clotheschanger.data.remote.api.client

import com.solmevio.clotheschanger.data.remote.api.service.ApiServiceClothes
import com.solmevio.clotheschanger.utils.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClientClothes {
    fun create(): ApiServiceClothes {
        return Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiServiceClothes::class.java)
    }
}
