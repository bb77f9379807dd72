/*
 * Holds one job's state; every field except async may be null.
 */
package com.solmevio.clotheschanger.data.remote.api.service

data class JobData(
    val async: Boolean,
    val imageUrls: List<String>?,
    val jobId: String?,
    val jobReason: String?,
    val jobStatus: String?,
    val waitTime: Int?
)
