package com.solmevio.clotheschanger.data.remote.api.client

import android.os.Handler
import android.os.Looper
import com.solmevio.clotheschanger.data.remote.api.service.ApiServiceData
import com.solmevio.clotheschanger.utils.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClientData {
    /** The catalogue service on the server that Constants.baseUrl names now. */
    fun getInstance(): ApiServiceData {
        return Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            // The callers show dialogs and start screens from the callbacks.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiServiceData::class.java)
    }
}
