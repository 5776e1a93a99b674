package com.ixrevan.sns.core.data.listener

/**
 * Asked for a new access token when the server refuses the current one; null or empty gives up.
 */
fun interface TokenExpirationHandler {
    fun onTokenExpired(): String?
}
