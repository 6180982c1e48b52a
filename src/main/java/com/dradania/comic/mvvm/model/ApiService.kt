/*
 * Declares the app's HTTP endpoints as Retrofit suspend calls. Each call returns its payload
 * wrapped in the shared Bean envelope, and callers check its code and msg. One lazily built client
 * serves every caller. Because the base URL is read from AppConfig when the client is first built,
 * AppConfig must be loaded before the first call, and a later change to the base URL is not picked
 * up.
 */
package com.dradania.comic.mvvm.model

import app.comic.core.global.AppConfig
import com.dradania.comic.mvvm.model.bean.AD
import com.dradania.comic.mvvm.model.bean.ChapterList
import com.dradania.comic.mvvm.model.bean.Comic
import com.dradania.comic.mvvm.model.bean.CouponInfo
import com.dradania.comic.mvvm.model.bean.JointMemberBean
import com.dradania.comic.mvvm.model.bean.PayItem
import com.dradania.comic.mvvm.model.bean.PayResult
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.melvitix.tools.bean.Bean
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("user")
    suspend fun user(): Bean<UserInfo>

    @GET("ads")
    suspend fun ads(@Query("type") type: String): Bean<List<AD>>

    @GET("payItems")
    suspend fun payItems(@Query("t") t: String): Bean<List<PayItem>>

    /**
     * The payload arrives as one string rather than a parsed list.
     */
    @GET("checkoutCounters")
    suspend fun checkoutCounters(@Query("type") type: Int): Bean<String>

    @FormUrlEncoded
    @POST("order")
    suspend fun createOrder(@Field("comicId") comicId: String, @Field("payType") payType: Int, @Field("id") id: String): Bean<String>

    @GET("payResult")
    suspend fun payResult(): Bean<PayResult>

    @GET("coupons")
    suspend fun coupons(@Query("type") type: Int): Bean<CouponInfo>

    @FormUrlEncoded
    @POST("couponState")
    suspend fun couponState(@Field("state") state: Int): Bean<CouponInfo>

    /**
     * code is nullable, and Retrofit leaves a null query value out of the URL.
     */
    @GET("jointMember")
    suspend fun jointMember(@Query("idnumber") idnumber: String, @Query("mobile") mobile: String, @Query("code") code: String?): Bean<JointMemberBean>

    @GET("comics")
    suspend fun comics(@Query("type") type: String): Bean<List<Comic>>

    @GET("collections")
    suspend fun collections(): Bean<List<Comic>>

    @FormUrlEncoded
    @POST("deleteCollections")
    suspend fun deleteCollections(@Field("ids") ids: String): Bean<String>

    /**
     * The reader calls this to reload a comic's chapter list and their locked states.
     */
    @GET("chapters")
    suspend fun chapters(@Query("comicId") comicId: String): Bean<List<ChapterList>>

    @FormUrlEncoded
    @POST("buyChapter")
    suspend fun buyChapter(@Field("comicId") comicId: String, @Field("chapterId") chapterId: Long): Bean<UserInfo>

    companion object {
        // Built on first access and reused afterwards. GsonConverterFactory turns each JSON body
        // into its Bean type.
        val api: ApiService by lazy {
            Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
