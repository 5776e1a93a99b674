package com.ixrevan.sns.core.data.model

/**
 * The kind of action an Actions flow runs; None outside one.
 */
enum class FlowActionType {
    None,
    Liveness
}
