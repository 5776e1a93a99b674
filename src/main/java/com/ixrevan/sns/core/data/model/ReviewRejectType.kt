package com.ixrevan.sns.core.data.model

/**
 * How a Red answer rejects: Final and External for good, Retry until the applicant sends again.
 */
enum class ReviewRejectType {
    Final,
    External,
    Retry
}
