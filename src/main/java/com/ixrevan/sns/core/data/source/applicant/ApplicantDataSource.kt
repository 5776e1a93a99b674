package com.ixrevan.sns.core.data.source.applicant

import com.google.gson.Gson
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.SNSMessage.ServerMessage
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The applicant's message socket on the KYC server, at "ws" under the base URL.
 */
class ApplicantDataSource(
    private val client: OkHttpClient,
    private val baseUrl: String
) {
    /**
     * Each collection opens its own socket with the token in the header and closes it when the
     * collector ends. The server closing the socket ends the flow; a failure ends it with the error.
     */
    fun observeMessages(token: String): Flow<ServerMessage> = callbackFlow {
        val request = Request.Builder().url("${baseUrl}ws").header(SNSMobileSDK.TOKEN_HEADER, token).build()
        val socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                trySend(toMessage(Gson().fromJson(text, ServerMessage::class.java)))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                channel.close()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                channel.close(t)
            }
        })
        awaitClose { socket.close(1000, null) }
    }

    private fun toMessage(message: ServerMessage) = when (message.type) {
        "reinitRequest" -> ServerMessage.ReinitRequest(message.payload)
        "reinitAndResync" -> ServerMessage.ReinitAndResync(message.payload)
        "tokenUpdate" -> ServerMessage.TokenUpdate(message.payload)
        "dataUpdate" -> ServerMessage.DataUpdate(message.payload)
        "heartbeat" -> ServerMessage.Heartbeat(message.payload)
        else -> message
    }
}
