/*
 * Wraps one non-null job id, matching the jobId field in JobData.
 */
package com.solmevio.clotheschanger.data.remote.api.service

data class QuerySuperResolutionRequest(
    val jobId: String
)
