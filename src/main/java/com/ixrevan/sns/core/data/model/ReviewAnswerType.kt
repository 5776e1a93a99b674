package com.ixrevan.sns.core.data.model

/**
 * A reviewer's answer: Green approves, Red rejects.
 */
enum class ReviewAnswerType {
    Green,
    Red
}
