// Stand-in for the SDK's SQLDelight helpers (com.stripe.sqldelight), which can't be had here: runs a
// database operation and sorts what it throws into the four failures.
package com.stripe.sqldelight

import java.io.File
import java.sql.SQLException

class RunDbOperation(private val directory: File) {
    fun <T> runOperation(block: () -> T): DbOutcome<T> = try {
        DbOutcome.Success(block())
    } catch (e: SQLException) {
        // SQLITE_CORRUPT (11) and SQLITE_NOTADB (26), also under their extended codes
        if ((e.errorCode and 0xFF) in setOf(11, 26)) {
            DbOutcome.Failure.CorruptFile(e)
        } else {
            DbOutcome.Failure.SqliteException(e)
        }
    } catch (e: Exception) {
        DbOutcome.Failure.GenericException(e)
    } catch (e: Error) {
        DbOutcome.Failure.GenericError(e)
    }

    /** Deletes the database file and SQLite's journal files beside it. */
    fun deleteDatabaseFile(name: String) {
        listOf("", "-journal", "-wal", "-shm").forEach { File(directory, name + it).delete() }
    }
}
