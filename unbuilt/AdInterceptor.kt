/*
 * Interface for intercepting ad HTTP requests, with a shared no-op instance and a default instance
 * built from DefaultAdInterceptor.
 */
package com.selvovo.app.master

import java.io.IOException

interface AdInterceptor {
    @Throws(IOException::class)
    fun intercept(request: HttpRequest?, response: InterceptorChain): HttpResponse?

    companion object {

        @JvmField
        val noOp: AdInterceptor = object : AdInterceptor {
            // Returns null without using the chain.
            override fun intercept(request: HttpRequest?, response: InterceptorChain): HttpResponse? {
                return null
            }
        }

        @JvmField
        val defaultInterceptor: AdInterceptor = DefaultAdInterceptor()

    }
}
