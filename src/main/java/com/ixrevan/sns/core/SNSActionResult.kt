/*
 * Continue turns a completed action review into ActionCompleted; Cancel doesn't.
 */
package com.ixrevan.sns.core

enum class SNSActionResult {
    Continue, Cancel
}
