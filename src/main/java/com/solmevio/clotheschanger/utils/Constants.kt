package com.solmevio.clotheschanger.utils

import com.solmevio.clotheschanger.data.remote.api.model.ItemData

object Constants {
    /** The server's base address; by default the stand-in server on this machine (stubs/server). */
    var baseUrl = "http://127.0.0.1:8080/"
    var itemData: ItemData? = null
    var isPremium = false

    fun setIsPremium(premium: Boolean) {
        isPremium = premium
    }
}
