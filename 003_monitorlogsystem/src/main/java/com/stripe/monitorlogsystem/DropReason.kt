/*
 * Maps each database failure kind one-to-one to the DropReason recorded when a storage error
 * causes logs to be lost.
 */
package com.stripe.monitorlogsystem

import com.stripe.sqldelight.DbOutcome

internal fun DbOutcome.Failure.dropReason() =
  when (this) {
    is DbOutcome.Failure.CorruptFile -> DropReason.CORRUPT_FILE
    is DbOutcome.Failure.SqliteException -> DropReason.SQLITE_EXCEPTION
    is DbOutcome.Failure.GenericException -> DropReason.GENERIC_EXCEPTION
    is DbOutcome.Failure.GenericError -> DropReason.GENERIC_ERROR
  }
