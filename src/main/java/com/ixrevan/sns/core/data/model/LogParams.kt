/*
 * Holds the optional fields of one log event and flattens them into a name-to-value map.
 */
package com.ixrevan.sns.core.data.model

/**
 * The fields of one log event.
 */
data class LogParams(
    val errorType: String? = null,
    val location: String? = null,
    val externalUserId: String? = null,
    val fileName: String? = null,
    val applicantId: String? = null,
    val message: String? = null,
    val kind: String? = null,
    val stacktrace: String? = null
)

/**
 * All eight keys are always present and null values are kept, so a missing field still appears by
 * name.
 */
internal fun LogParams.toMap(): Map<String, String?> = mapOf(
    "errorType" to errorType,
    "location" to location,
    "externalUserId" to externalUserId,
    "fileName" to fileName,
    "applicantId" to applicantId,
    "message" to message,
    "kind" to kind,
    "stacktrace" to stacktrace
)
