/*
 * Retrofit calls to the app server, each path relative to the base URL that ServiceFactory sets;
 * Gson turns each answer into an ApiResponse. Each parameter's annotation shows whether it goes as
 * a JSON body, a query parameter or a header. @JvmSuppressWildcards keeps Kotlin from writing a
 * wildcard value type for the maps, which Retrofit cannot read.
 */
package app.data.content

import com.fenvavik.api.ApiResponse
import com.model.bean.VersionRequest
import com.model.bean.VersionResult
import com.zpoprw.ssnmsgs.FeedbackRequest
import com.zpoprw.ssnmsgs.ProtocolItem
import com.zpoprw.ssnmsgs.StatusRequest
import com.zpoprw.ssnmsgs.UpdateStatus
import com.zpoprw.ssnmsgs.UserInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The app server's calls.
 */
interface Api {
    @POST("status")
    suspend fun getUpdateStatus(@Body body: StatusRequest): ApiResponse<UpdateStatus>

    /**
     * Phone and code go in the query string of a POST, not in a body; the header map adds whatever
     * headers the caller builds.
     */
    @POST("user/login")
    suspend fun loginApi(
        @Query("phone") phone: String,
        @Query("code") code: String,
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<UserInfo>

    @POST("feedback")
    suspend fun feedback(@Body body: FeedbackRequest): ApiResponse<String>

    /**
     * Both phone and "from" are sent as query parameters, after the caller's headers.
     */
    @POST("sms/send")
    suspend fun getSMS(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @Query("phone") phone: String,
        @Query("from") from: String
    ): ApiResponse<Any>

    /**
     * Every entry of params becomes its own query parameter; the device id travels as a header.
     */
    @POST("user/token")
    suspend fun requestToken(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>,
        @Header("deviceId") deviceId: String
    ): ApiResponse<UserInfo>

    /**
     * Entries of the answer list may be null.
     */
    @GET("agreement/list")
    suspend fun getAgreementList(): ApiResponse<List<ProtocolItem?>>

    /**
     * Sends a VersionRequest, whose private fields Gson writes as the JSON body.
     */
    @POST("config/version")
    suspend fun getVersionConfig(@Body body: VersionRequest): ApiResponse<VersionResult>

    /**
     * The image service: the picture (Base64) and the style name, answered with the result's URL.
     */
    @POST("style/transfer")
    suspend fun styleTransfer(@Body body: Map<String, @JvmSuppressWildcards Any>): ApiResponse<String>
}
