package com.dradania.comic.mvvm.model

import app.comic.core.global.AppConfig
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.melvitix.tools.bean.Bean
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ApiService {

    @GET("user")
    suspend fun user(): Bean<UserInfo>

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
