/*
 * How a session ended: SuccessTermination when the user closes, AbnormalTermination carrying the
 * failure.
 */
package com.ixrevan.sns.core.data.model

sealed class SNSCompletionResult {
    object SuccessTermination : SNSCompletionResult()
    class AbnormalTermination(val exception: SNSException) : SNSCompletionResult()
}
