package com.ixrevan.sns.core

/**
 * Holds the current value, such as the access token; update replaces it for every later get.
 */
class TokenProvider<T>(@Volatile private var value: T) {
    fun get() = value

    fun update(value: T) {
        this.value = value
    }
}
