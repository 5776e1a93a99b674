package com.ixrevan.sns.core.data.model

/**
 * Messages on the applicant's socket. Each is JSON {"type": ..., "payload": {"token": ...}}; a type
 * not listed here stays a plain ServerMessage.
 */
sealed class SNSMessage {

    open class ServerMessage(val type: String, val payload: Payload?) : SNSMessage() {
        class ReinitRequest(payload: Payload?) : ServerMessage("reinitRequest", payload)
        class ReinitAndResync(payload: Payload?) : ServerMessage("reinitAndResync", payload)
        class TokenUpdate(payload: Payload?) : ServerMessage("tokenUpdate", payload)
        class DataUpdate(payload: Payload?) : ServerMessage("dataUpdate", payload)
        class Heartbeat(payload: Payload?) : ServerMessage("heartbeat", payload)

        override fun toString() = "$type $payload"
    }

    /**
     * token, when present, is the access token to use from now on.
     */
    data class Payload(val token: String?)
}
