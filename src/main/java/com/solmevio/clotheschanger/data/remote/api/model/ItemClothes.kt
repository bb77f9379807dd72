/*
 * Holds one clothes entry; Gson reads JSON keys matching these property names.
 */
package com.solmevio.clotheschanger.data.remote.api.model

data class ItemClothes(
    val id: String,
    val title: String,
    val total: Int,
    val premium: Boolean
)
