package com.ixrevan.sns.core.data.model

/**
 * Applicant fields with a name of their own; value is the name as the server writes it.
 */
enum class FieldName(val value: String) {
    email("email"),
    phone("phone")
}
