/*
 * The session's states, from Initial through Ready to a review outcome, or a Failed state carrying
 * its exception.
 */
package com.ixrevan.sns.core.data.model

sealed class SNSSDKState {
    object Initial : SNSSDKState()
    object Ready : SNSSDKState()
    object Incomplete : SNSSDKState()
    object Pending : SNSSDKState()
    object TemporarilyDeclined : SNSSDKState()
    object FinallyRejected : SNSSDKState()
    object Approved : SNSSDKState()
    object ActionCompleted : SNSSDKState()

    sealed class Failed(val exception: SNSException) : SNSSDKState() {
        class Unauthorized(exception: SNSException) : Failed(exception)
        class Unknown(exception: SNSException) : Failed(exception)
    }

    /**
     * Gives the class's simple name, e.g. Pending or Unauthorized, as the SDK's state log line
     * shows it.
     */
    override fun toString(): String = javaClass.simpleName
}
