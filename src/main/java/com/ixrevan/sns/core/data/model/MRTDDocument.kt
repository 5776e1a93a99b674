package com.ixrevan.sns.core.data.model

/**
 * MRTD Document
 */
internal data class MRTDDocument(
    val applicantId: String,
    val document: Document,
    val idDocType: String?,
    val country: String?,
    val mrtdSeed: String?,
    val mrtdDataFilesToRead: String?,
    val imageId: String?
)
