package com.ixrevan.sns.core.data.model.remote.response

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

/**
 * The applicant as the server sends it, shaped like Applicant with every field optional. Only Gson
 * builds it; the fields of internal types are internal.
 */
class ApplicantResponse internal constructor(
    val id: String?,
    val type: String?,
    val clientId: String?,
    val createdAt: String?,
    val inspectionId: String?,
    internal val requiredIdDocs: Applicant.RequiredIdDocs?,
    val externalUserId: String?,
    val agreement: Agreement?,
    internal val review: Applicant.Review?,
    val env: String?,
    internal val info: Applicant.Info?,
    val lang: String?,
    internal val metadata: List<Applicant.MetaValue>?,
    val email: String?,
    val phone: String?,
    val questionnaires: List<Questionnaire>?
)

/**
 * What the server left out becomes empty: no id, no required documents, a review at Init.
 */
internal fun ApplicantResponse.toApplicant() = Applicant(
    id ?: "",
    type,
    clientId,
    createdAt,
    inspectionId,
    requiredIdDocs ?: Applicant.RequiredIdDocs(emptyList()),
    externalUserId,
    agreement,
    review ?: Applicant.Review(null, ReviewStatusType.Init, null, null, null, null, null, null),
    env,
    info,
    lang,
    metadata,
    email,
    phone,
    questionnaires
)
