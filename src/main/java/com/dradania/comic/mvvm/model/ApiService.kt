package com.dradania.comic.mvvm.model

import app.comic.core.global.AppConfig
import com.dradania.comic.mvvm.model.bean.AD
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.melvitix.tools.bean.Bean
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    @GET("user")
    suspend fun user(): Bean<UserInfo>

    @GET("ads")
    suspend fun ads(@Query("type") type: String): Bean<List<AD>>

    companion object {
        val api: ApiService by lazy {
            Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
