package com.ixrevan.sns.core.data.model.remote

import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.response.ApplicantResponse
import com.ixrevan.sns.core.data.model.remote.response.RemoteLocaleList

/**
 * The answer of applicants/requiredIdDocsStatus: the applicant's review status, each required
 * document set (null while nothing of it is sent), and a summary per set.
 */
class RemoteRequiredIdDocs(
    val status: ApplicantResponse?,
    val documents: Map<DocumentType, RemoteDocument?>,
    val summary: RemoteLocaleList?
)
