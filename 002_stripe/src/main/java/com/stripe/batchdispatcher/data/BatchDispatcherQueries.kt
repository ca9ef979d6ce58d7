/*
 * Hand-written SQLDelight queries shared by the four record tables. The abstract class holds every
 * statement with the table name spliced in, and each one-line subclass fixes that name. Writes go
 * straight through driver.execute. Reads return Query objects whose mapper turns each cursor row
 * into a record, a metadata value or a total.
 */
package com.stripe.batchdispatcher.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/** A stored record of any of the four tables. */
class BatchDispatcherRecord(
    val uuid: String,
    val protobuf_data: ByteArray,
    val timestamp: Long,
    val size_bytes: Long
)

/**
 * Fields come in uuid, size_bytes, timestamp order to match the metadata select, not the table's
 * column order.
 */
data class AllRecordMetadataOrderedByTimestamp(val uuid: String, val size_bytes: Long, val timestamp: Long)

/** The queries of one record table; the four tables share them. */
abstract class BatchDispatcherRecordQueries(private val driver: SqlDriver, private val table: String) {

    /**
     * Bind indexes 0 to 3 follow the column list. A uuid already in the table breaks the primary
     * key, and the driver throws.
     */
    fun insert(uuid: String, protobuf_data: ByteArray, timestamp: Long, size_bytes: Long) {
        driver.execute(
            null,
            "INSERT INTO $table(uuid, protobuf_data, timestamp, size_bytes) VALUES (?, ?, ?, ?)",
            4
        ) {
            bindString(0, uuid)
            bindBytes(1, protobuf_data)
            bindLong(2, timestamp)
            bindLong(3, size_bytes)
        }
    }

    /**
     * The identifier comes from the table name, so the same query on different tables gets a
     * different id.
     */
    fun allRecordMetadataOrderedByTimestamp(): Query<AllRecordMetadataOrderedByTimestamp> =
        Query(
            "$table.metadata".hashCode(), arrayOf(table), driver, "BatchDispatcher.sq",
            "allRecordMetadataOrderedByTimestamp",
            "SELECT uuid, size_bytes, timestamp FROM $table ORDER BY timestamp ASC"
        ) { cursor ->
            AllRecordMetadataOrderedByTimestamp(cursor.getString(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!)
        }

    /**
     * The number of placeholders depends on the uuid count, so this needs its own Query subclass
     * rather than a fixed SQL string.
     */
    fun selectByUuids(uuids: Collection<String>): Query<BatchDispatcherRecord> =
        SelectByUuidsQuery(uuids) { cursor ->
            BatchDispatcherRecord(cursor.getString(0)!!, cursor.getBytes(1)!!, cursor.getLong(2)!!, cursor.getLong(3)!!)
        }

    fun deleteByUuids(uuids: Collection<String>) {
        // Each uuid takes one bound value. Callers split longer lists, as the repository test
        // expects for 1000 uuids.
        driver.execute(null, "DELETE FROM $table WHERE uuid IN ${placeholders(uuids.size)}", uuids.size) {
            uuids.forEachIndexed { index, uuid -> bindString(index, uuid) }
        }
    }

    fun deleteAllRecords() {
        driver.execute(null, "DELETE FROM $table", 0)
    }

    /** The sum of size_bytes, 0 for an empty table. */
    fun getTotalBytes(): Query<Long> =
        Query(
            "$table.totalBytes".hashCode(), arrayOf(table), driver, "BatchDispatcher.sq", "getTotalBytes",
            "SELECT COALESCE(SUM(size_bytes), 0) FROM $table"
        ) { cursor -> cursor.getLong(0)!! }

    /**
     * Builds the IN list; for example, a count of 3 gives "(?, ?, ?)".
     */
    private fun placeholders(count: Int) = (1..count).joinToString(", ", "(", ")") { "?" }

    private inner class SelectByUuidsQuery<out T : Any>(
        private val uuids: Collection<String>,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapper) {
        /**
         * Listeners are keyed by the table name, the same key the other queries declare.
         */
        override fun addListener(listener: Listener) = driver.addListener(table, listener = listener)

        override fun removeListener(listener: Listener) = driver.removeListener(table, listener = listener)

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(
                null,
                "SELECT uuid, protobuf_data, timestamp, size_bytes FROM $table WHERE uuid IN ${placeholders(uuids.size)}",
                mapper,
                uuids.size
            ) {
                uuids.forEachIndexed { index, uuid -> bindString(index, uuid) }
            }
    }
}

class BatchDispatcherObservabilityDataQueries(driver: SqlDriver) : BatchDispatcherRecordQueries(driver, "observability_data")

class BatchDispatcherProxySpanPbQueries(driver: SqlDriver) : BatchDispatcherRecordQueries(driver, "proxy_span_pb")

class BatchDispatcherProxyEventPbQueries(driver: SqlDriver) : BatchDispatcherRecordQueries(driver, "proxy_event_pb")

class BatchDispatcherLogEventQueries(driver: SqlDriver) : BatchDispatcherRecordQueries(driver, "log_event")
