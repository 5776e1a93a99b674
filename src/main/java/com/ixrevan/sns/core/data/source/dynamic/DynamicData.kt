package com.ixrevan.sns.core.data.source.dynamic

/**
 * One load's outcome: the data, or the error that stopped it.
 */
data class DynamicData<out T>(
    val data: T? = null,
    val error: Throwable? = null
)
