package com.ixrevan.sns.core.data.listener

import com.ixrevan.sns.core.SNSActionResult

/**
 * Asked when the review of an action completes; the answer decides whether the action counts as done.
 */
fun interface SNSActionResultHandler {
    fun onActionResult(actionId: String, services: String, providerParams: Map<String, String>?, mobileSDKLink: String?): SNSActionResult
}
