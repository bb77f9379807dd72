/*
 * Holds an Int, a nullable JobData and a nullable string, keyed by their property names.
 */
package com.solmevio.clotheschanger.data.remote.api.service

data class SuperResolutionResponse(
    val c: Int,
    val d: JobData?,
    val m: String?
)
