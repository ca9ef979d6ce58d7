// Stand-in for the SDK's SQLDelight helpers (com.stripe.sqldelight), which can't be had here: the
// result of one database operation.
package com.stripe.sqldelight

import java.sql.SQLException

sealed class DbOutcome<out T> {
    data class Success<T>(val value: T) : DbOutcome<T>()

    sealed class Failure : DbOutcome<Nothing>() {
        /** The file is not a database or its pages are damaged. */
        data class CorruptFile(val exception: SQLException) : Failure()
        data class SqliteException(val exception: SQLException) : Failure()
        data class GenericException(val exception: Exception) : Failure()
        data class GenericError(val error: Error) : Failure()
    }

    /**
     * The value, or [default] on failure. R is T or a supertype of it (a List for a MutableList
     * result), which Kotlin can't state as a bound.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R> getOrDefault(default: R): R = if (this is Success) value as R else default
}

val DbOutcome.Failure.throwable: Throwable
    get() = when (this) {
        is DbOutcome.Failure.CorruptFile -> exception
        is DbOutcome.Failure.SqliteException -> exception
        is DbOutcome.Failure.GenericException -> exception
        is DbOutcome.Failure.GenericError -> error
    }
