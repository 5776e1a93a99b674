package com.ixrevan.sns.core.data.model

/**
 * Every key is always present; missing values stay as null entries.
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
