package com.selvovo.app.master

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import com.selvovo.app.master.Retrofit
import com.selvovo.app.master.GsonConverterFactory

object ServiceFactory {

    private val loggingInterceptor = HttpLoggingInterceptor()
    private val client : OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor).build()

    private val gson: Gson = GsonBuilder().create()

    init {
        // Level NONE, so the shared client logs no requests or responses.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Each call builds a new Retrofit instance, but all of them share one OkHttpClient and Gson.
     */
    fun <T : Any> createService(serviceClass: Class<T>): T {
        val builder = Retrofit.Builder()
        builder.baseUrl("https://stats.example")
        // Gson is registered first, so Retrofit tries it before ahe().
        builder.addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ahe())
        builder.client(client)
        return builder.build().create(serviceClass);
    }
}
