/*
 * Tells whether a string equals the email or phone field name.
 */
package com.ixrevan.sns.core.data.model

internal fun String.isEmailOrPhone() = this == FieldName.email.value || this == FieldName.phone.value
