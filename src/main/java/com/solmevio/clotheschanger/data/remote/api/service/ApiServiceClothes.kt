/*
 * Declares the clothes-swap calls as suspend Retrofit methods that return the raw Response, so
 * each caller checks the status and body itself. GenerateClothesActivity uses them in order: it
 * uploads the model photo and then the clothes picture as multipart parts. It then sends both
 * returned image ids with the type to swap, and polls status with the task id that swap returns.
 */
package com.solmevio.clotheschanger.data.remote.api.service

import com.solmevio.clotheschanger.data.remote.api.model.CheckStatusResponse
import com.solmevio.clotheschanger.data.remote.api.model.SwapClothesResponse
import com.solmevio.clotheschanger.data.remote.api.model.UploadClothesResponse
import com.solmevio.clotheschanger.data.remote.api.model.UploadModelResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface ApiServiceClothes {
    /**
     * The part brings its own form name and filename, so the caller decides what the server sees
     * as the field and file.
     */
    @Multipart
    @POST("api/upload_model")
    suspend fun uploadModel(@Part image: MultipartBody.Part): Response<UploadModelResponse>

    @Multipart
    @POST("api/upload_clothes")
    suspend fun uploadClothes(@Part image: MultipartBody.Part): Response<UploadClothesResponse>

    /**
     * Sent as form fields in declaration order. GenerateTest expects the body
     * model_image_id=m1&clothes_image_id=c1&clothes_type=full.
     */
    @FormUrlEncoded
    @POST("api/swap")
    suspend fun swapClothes(
        @Field("model_image_id") modelImageId: String,
        @Field("clothes_image_id") clothesImageId: String,
        @Field("clothes_type") clothesType: String
    ): Response<SwapClothesResponse>

    /**
     * The task id fills the path segment. Each call is one poll.
     */
    @GET("api/status/{task_id}")
    suspend fun checkStatus(@Path("task_id") taskId: String): Response<CheckStatusResponse>

    /**
     * Each parameter but the body travels as a request header, and the request object is sent as
     * the JSON body. The query call below shares this response type.
     */
    @POST("api/super_resolution/create")
    suspend fun createSuperResolution(
        @Header("token") token: String,
        @Header("app_id") appId: String,
        @Header("package") pkg: String,
        @Header("user_id") userId: String,
        @Header("timestamp") timestamp: Long,
        @Header("platform") platform: Int,
        @Header("User-Agent") userAgent: String,
        @Body body: SuperResolutionRequest
    ): Response<SuperResolutionResponse>

    @POST("api/super_resolution/query")
    suspend fun querySuperResolution(
        @Header("token") token: String,
        @Header("app_id") appId: String,
        @Header("package") pkg: String,
        @Header("user_id") userId: String,
        @Header("timestamp") timestamp: Long,
        @Header("platform") platform: Int,
        @Header("User-Agent") userAgent: String,
        @Body body: QuerySuperResolutionRequest
    ): Response<SuperResolutionResponse>
}
