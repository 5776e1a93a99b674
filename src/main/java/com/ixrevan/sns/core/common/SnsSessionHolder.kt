package com.ixrevan.sns.core.common

import com.ixrevan.sns.core.data.model.SNSInitConfig
import java.util.Locale

/**
 * The session's settings: the locale whose language the server's texts and config are asked in,
 * and the init config the SDK was started with.
 */
object SnsSessionHolder {
    var locale: Locale = Locale.getDefault()
    var conf: SNSInitConfig? = null
}
