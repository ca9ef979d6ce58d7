// Stand-in for the SDK's logging models (com.stripe.loggingmodels), which can't be had here.
package com.stripe.loggingmodels

/** The result of decoding a stored log message. */
sealed class DecodeResult<out T> {
    data class Success<T>(val value: T) : DecodeResult<T>()
    data class Failure(val exception: Exception) : DecodeResult<Nothing>()
}

/** How a batched log upload ended. */
enum class Outcome { SUCCESS, FAILURE }
