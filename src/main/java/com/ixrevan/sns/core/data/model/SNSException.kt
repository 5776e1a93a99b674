package com.ixrevan.sns.core.data.model

/**
 * What went wrong in the SDK: Api is an HTTP error answer (code, and the server's description),
 * Unknown anything else.
 */
sealed class SNSException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class Api(val description: String?, val code: Int?) : SNSException("$code $description")
    class Unknown(cause: Throwable?) : SNSException(cause?.message, cause)
}
