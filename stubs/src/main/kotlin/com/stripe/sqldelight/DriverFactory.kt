// Stand-in for the SDK's SQLDelight helpers (com.stripe.sqldelight), which can't be had here: opens
// a database file in a folder through SQLDelight's JDBC SQLite driver.
package com.stripe.sqldelight

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File
import java.util.Properties

class DriverFactory(private val directory: File) {
    /** Creates the schema in a new file; an existing file is opened as it is. */
    fun createDriver(schema: SqlSchema<QueryResult.Value<Unit>>, name: String): SqlDriver {
        directory.mkdirs()
        return JdbcSqliteDriver("jdbc:sqlite:${File(directory, name).path}", Properties(), schema)
    }
}
