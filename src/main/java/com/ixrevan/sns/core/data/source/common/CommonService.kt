package com.ixrevan.sns.core.data.source.common

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.SNSInitConfig
import com.ixrevan.sns.core.data.model.remote.RemoteConfig
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredIdDocs
import com.ixrevan.sns.core.data.model.remote.response.ApplicantResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The KYC server's calls, relative to its base URL. The client adds the access token; locale is a
 * language code such as "en".
 */
interface CommonService {
    @POST("sdk/init")
    suspend fun initConfig(@Body conf: SNSInitConfig, @Query("lang") locale: String): RemoteConfig

    @GET("sdk/config")
    suspend fun fetchConfig(@Query("lang") locale: String): RemoteConfig

    @GET("sdk/strings")
    suspend fun fetchStrings(@Query("lang") locale: String): Map<String, Any?>

    @GET("sdk/agreement")
    suspend fun fetchAgreement(): Agreement

    @GET("applicants/{id}")
    suspend fun fetchApplicant(@Path("id") id: String): ApplicantResponse

    @GET("applicants/requiredIdDocsStatus")
    suspend fun fetchRequiredIdDocs(): RemoteRequiredIdDocs
}
