/*
 * Builds the dispatcher's database over a SqlDriver. The schema object creates four tables of
 * identical shape, one per record type, and each table gets its own query object bound to the same
 * driver. The tables must exist, through schema.create, before any query object is used.
 */
package com.stripe.batchdispatcher.data

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * The batch dispatcher's database: one table of encoded records per record type, written by hand in
 * the shape that SQLDelight generates.
 */
class BatchDispatcherDb(driver: SqlDriver) {
    val batchDispatcherObservabilityDataQueries = BatchDispatcherObservabilityDataQueries(driver)
    val batchDispatcherProxySpanPbQueries = BatchDispatcherProxySpanPbQueries(driver)
    val batchDispatcherProxyEventPbQueries = BatchDispatcherProxyEventPbQueries(driver)
    val batchDispatcherLogEventQueries = BatchDispatcherLogEventQueries(driver)

    companion object {
        // Exposes the private Schema object under the SqlSchema type.
        val schema: SqlSchema<QueryResult.Value<Unit>> = Schema
    }

    private object Schema : SqlSchema<QueryResult.Value<Unit>> {
        /**
         * These names must match the table names passed by the query subclasses.
         */
        private val TABLES = listOf("observability_data", "proxy_span_pb", "proxy_event_pb", "log_event")

        /**
         * At version 1, migrate returns without changing anything, and only create sets tables up.
         */
        override val version: Long = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // Timestamp and size are kept as their own columns beside the blob, so they can be
            // listed and summed without reading the data.
            TABLES.forEach { table ->
                driver.execute(
                    null,
                    """
                    |CREATE TABLE $table (
                    |  uuid TEXT NOT NULL PRIMARY KEY,
                    |  protobuf_data BLOB NOT NULL,
                    |  timestamp INTEGER NOT NULL,
                    |  size_bytes INTEGER NOT NULL
                    |)
                    """.trimMargin(),
                    0
                )
            }
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
