package com.ixrevan.sns.core.data.model

/**
 * What the SDK sends to sdk/init; strings replace the server's texts of the same key.
 */
data class SNSInitConfig(
    val strings: Map<String, String>? = null
)
