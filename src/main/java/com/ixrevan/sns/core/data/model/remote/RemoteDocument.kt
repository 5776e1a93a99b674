package com.ixrevan.sns.core.data.model.remote

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewAnswerType

/**
 * A sent document as the server describes it in requiredIdDocsStatus.
 */
class RemoteDocument(
    val country: String?,
    val idDocType: String?,
    val imageIds: List<Int>?,
    val reviewAnswer: ReviewAnswerType?
)

fun RemoteDocument.toDocumentResult() = Document.Result(country, idDocType, imageIds ?: emptyList(), reviewAnswer)
