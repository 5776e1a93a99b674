package com.ixrevan.sns.core.data.model

/**
 * The values a document set's requirements take on the server.
 */
object RequirementKeys {
    object VideoRequirement {
        fun captureKey() = "capture"

        fun uploadKey() = "upload"
    }
}
