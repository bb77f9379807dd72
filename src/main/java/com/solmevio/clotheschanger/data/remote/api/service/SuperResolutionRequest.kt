/*
 * Wraps a non-null list of image URL strings; the list may be empty.
 */
package com.solmevio.clotheschanger.data.remote.api.service

data class SuperResolutionRequest(
    val imageUrls: List<String>
)
