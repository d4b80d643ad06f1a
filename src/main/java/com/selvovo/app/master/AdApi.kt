/*
 * Declares the two Retrofit endpoints, each posting a plain string body to the server root, the
 * ad-load steps that get reported, and a decode extension that returns its receiver unchanged.
 */
package com.selvovo.app.master

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The stats server's report endpoint: ad actions, the app launch and the token. */
interface AdApi {
    @POST("/")
    suspend fun sendEvent(@Body body: String): Response<Unit>
}

/** The attribution report. */
interface AttributionApi {
    /**
     * Unlike sendEvent, this one does not suspend, and the returned Call does nothing until the
     * caller executes or enqueues it.
     */
    @POST("/")
    fun sendAttribution(@Body body: String): retrofit2.Call<Void>
}

/** The steps of an ad load that are reported. */
enum class AdAction { Requested, LoadSuccess, LoadFailed, Click, Impression }

/** The app's own hidden text: passed on as it stands (no decoder is written). */
fun String.decode(): String? = this
