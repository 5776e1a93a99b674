/*
 * Sealed set of failure outcomes, each optionally carrying its cause; ApiError also holds a
 * description.
 */
package com.ixrevan.sns.core.data.model

import java.io.Serializable

sealed class Outcome : Serializable {
    class ThrowableError(val exception : Throwable? = null) : Outcome()
    class UnknownError(val exception : Throwable? = null) : Outcome()
    class NetworkError(val exception : Throwable? = null) : Outcome()
    class ApiError(val description : String?, val exception: SNSException.Api? = null) : Outcome()
}
