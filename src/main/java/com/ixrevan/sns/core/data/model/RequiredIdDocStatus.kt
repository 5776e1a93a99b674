/*
 * Bundles a review response, the documents and a workflow status list; the review and status may
 * be null.
 */
package com.ixrevan.sns.core.data.model

import com.ixrevan.sns.core.data.model.remote.response.ApplicantResponse
import com.ixrevan.sns.core.data.model.remote.response.RemoteLocaleList

data class RequiredIdDocStatus(
    val review: ApplicantResponse?,
    val documents: List<Document>,
    val workflowStatus: RemoteLocaleList?
)
