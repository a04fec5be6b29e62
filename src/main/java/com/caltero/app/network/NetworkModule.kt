package com.caltero.app.network

import android.content.Context
import com.caltero.app.R
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the one [CalteroApiService], signed in through [AuthInterceptor] with the shared tokens. */
object NetworkModule {
    @Volatile
    private var apiService: CalteroApiService? = null

    @Synchronized
    fun getApiService(context: Context): CalteroApiService = apiService ?: run {
        val appContext = context.applicationContext
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(TokenStorage.getInstance(appContext)))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CalteroApiService::class.java)
            .also { apiService = it }
    }
}
