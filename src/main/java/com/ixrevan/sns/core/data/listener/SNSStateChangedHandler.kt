/*
 * Receives each state change as old then new; the first call passes Initial twice.
 */
package com.ixrevan.sns.core.data.listener

import com.ixrevan.sns.core.data.model.SNSSDKState

fun interface SNSStateChangedHandler {
    fun onStateChanged(previousState: SNSSDKState, currentState: SNSSDKState)
}
