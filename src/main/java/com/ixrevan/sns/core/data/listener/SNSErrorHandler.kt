/*
 * Receives the wrapped error when a session fails, before the Failed state.
 */
package com.ixrevan.sns.core.data.listener

import com.ixrevan.sns.core.data.model.SNSException

fun interface SNSErrorHandler {
    fun onError(exception: SNSException)
}
