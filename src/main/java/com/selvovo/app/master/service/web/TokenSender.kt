/*
 * Posts the stored token as a "Token" report on a private IO scope, without waiting for the
 * result, through one shared instance.
 */
package com.selvovo.app.master.service.web

import android.content.Context
import com.selvovo.app.master.AdConfigRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends the stored messaging token to the stats server, in the background.
 */
class TokenSender {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope and the sends after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun send(context: Context) {
        // When no token is saved, nothing is sent.
        val token = AdConfigRepository.token() ?: return
        // Failures are only printed, and nothing retries them.
        scope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            sendReport(context, "Token", mapOf("type" to "Token", "token" to token))
        }
    }

    companion object {
        val sender = TokenSender()
    }
}
