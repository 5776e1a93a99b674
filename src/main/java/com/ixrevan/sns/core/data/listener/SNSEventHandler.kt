/*
 * Receives the session's step events from SNSMobileSDK.
 */
package com.ixrevan.sns.core.data.listener

fun interface SNSEventHandler {
    fun onEvent(event: SNSEvent)
}
