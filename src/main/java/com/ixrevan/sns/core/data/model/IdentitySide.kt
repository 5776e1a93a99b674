package com.ixrevan.sns.core.data.model

/**
 * A side of a document. Parcels and JSON carry the constant name; value is the side's name on the
 * server.
 */
enum class IdentitySide(val value: String) {
    Front("FRONT_SIDE"),
    Back("BACK_SIDE")
}
