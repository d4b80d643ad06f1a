package com.selvovo.app.master

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ServiceFactory {

    private val loggingInterceptor = HttpLoggingInterceptor()
    private val client : OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor).build()

    private val gson: Gson = GsonBuilder().create()

    /** The stats server; the setting "stats.url" (a system property) points it elsewhere. */
    val baseUrl: String = System.getProperty("stats.url") ?: "https://stats.example"

    init {
        // Level NONE, so the shared client logs no requests or responses.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Each call builds a new Retrofit instance, but all of them share one OkHttpClient and Gson.
     */
    fun <T : Any> createService(serviceClass: Class<T>): T {
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        // Gson is registered first, so Retrofit tries it before the scalars converter.
        builder.addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create())
        builder.client(client)
        return builder.build().create(serviceClass)
    }
}
