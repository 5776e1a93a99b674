package com.ixrevan.sns.core.data.model

/**
 * A required document set of the applicant; result is null while nothing of it has been sent.
 */
data class Document(
    val type: DocumentType,
    val result: Result?
) {
    /**
     * What the server holds of a sent document. imageIds is empty when the server sends none.
     */
    data class Result(
        val country: String?,
        val idDocType: String?,
        val imageIds: List<Int>,
        val reviewAnswer: ReviewAnswerType?
    )
}
