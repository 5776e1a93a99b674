package com.ixrevan.sns.core.data.model

/**
 * Where the applicant's review stands: Init while nothing has been sent, Completed once a reviewer
 * has answered.
 */
enum class ReviewStatusType {
    Init,
    Pending,
    Queued,
    OnHold,
    Completed
}
