package com.ixrevan.sns.core.data.model

/**
 * Standalone verifies the applicant; Actions runs the action the config names.
 */
enum class FlowType {
    Standalone,
    Actions
}
