package com.ixrevan.log

import android.util.Log

/**
 * The SDK's log: it writes through android.util.Log only while isDebug is on.
 */
object SnsLogger {
    var isDebug = false

    fun i(tag: String, msg: String) {
        if (isDebug) Log.i(tag, msg)
    }

    fun d(tag: String, msg: String) {
        if (isDebug) Log.d(tag, msg)
    }
}
