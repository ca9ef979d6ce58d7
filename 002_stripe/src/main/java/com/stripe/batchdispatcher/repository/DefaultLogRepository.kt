/*
 * Stores log records of four kinds in a SQLite database, one table per kind, each row holding a
 * uuid, protobuf bytes, a timestamp and a byte size. The database and its driver are opened on
 * first use and cached in two fields. Every public operation goes through runDb, which runs the
 * query block through RunDbOperation and reports any failure to MonitorLogSystem. On a
 * corrupt-file failure, runDb also closes the driver, deletes the file and clears the cache, so
 * the next call builds a new database. Reads turn failures into defaults (an empty list or a
 * caller-given size), while writes and deletes drop the failure once it has been reported.
 */
package com.stripe.batchdispatcher.repository

import app.cash.sqldelight.db.SqlDriver
import com.stripe.batchdispatcher.data.BatchDispatcherDb
import com.stripe.batchdispatcher.data.BatchDispatcherLogEventQueries
import com.stripe.batchdispatcher.data.BatchDispatcherObservabilityDataQueries
import com.stripe.batchdispatcher.data.BatchDispatcherProxyEventPbQueries
import com.stripe.batchdispatcher.data.BatchDispatcherProxySpanPbQueries
import com.stripe.logwriter.LogWriter
import com.stripe.monitorlogsystem.LoggingFramework
import com.stripe.monitorlogsystem.MonitorLogSystem
import com.stripe.monitorlogsystem.ProtobufType
import com.stripe.monitorlogsystem.dropReason
import com.stripe.sqldelight.DbOutcome
import com.stripe.sqldelight.DriverFactory
import com.stripe.sqldelight.RunDbOperation
import com.stripe.sqldelight.throwable

/**
 * The four LogRecordType values map onto four query objects with matching methods, so every
 * operation is a when over the record type that picks one table.
 */
class DefaultLogRepository(
    private val driverFactory: DriverFactory,
    private val monitorLogSystem: MonitorLogSystem,
    private val logWriter: LogWriter,
    private val runDbOperation: RunDbOperation,
) : LogRepository {

    /**
     * Null until the first getDatabase call, and reset to null by closeDb after a corrupt file is
     * removed.
     */
    private var _database: BatchDispatcherDb? = null
    /**
     * Kept apart from the database so closeDb can release the underlying connection before the
     * file is deleted.
     */
    private var driver: SqlDriver? = null

    /**
     * Returns the cached database, or creates one and caches it, so callers never see null.
     */
    internal fun getDatabase(): BatchDispatcherDb {
        return _database
            ?: createDatabase().also { _database = it }
    }

    private fun createDatabase(): BatchDispatcherDb {
        logWriter.i(TAG, "Creating $DB_FILE_NAME")
        // The driver is stored in the field before the database wraps it, so closeDb can later
        // close the same driver.
        driver = driverFactory.createDriver(BatchDispatcherDb.schema, DB_FILE_NAME)
        return BatchDispatcherDb(driver!!)
    }

    /**
     * Clearing both fields makes the next getDatabase call open a fresh file instead of reusing a
     * handle to the deleted one.
     */
    private fun closeDb() {
        driver?.close()
        driver = null
        _database = null
    }

    /**
     * Class name plus full stack trace, passed to monitoring as one string.
     */
    private fun Throwable.toErrorMessage(): String =
        "${this::class.simpleName} - ${this.stackTraceToString()}"

    /**
     * The block runs with the database as its receiver, and the query accessors call getDatabase
     * again inside it. recordType only selects the ProtobufType used when reporting a failure.
     */
    private fun <T> runDb(
        recordType: LogRecordType,
        block: BatchDispatcherDb.() -> T
    ): DbOutcome<T> = when (val outcome = runDbOperation.runOperation { block(getDatabase()) }) {
        is DbOutcome.Success -> outcome
        is DbOutcome.Failure -> {
            val error = outcome.throwable
            val dropReason = outcome.dropReason()
            val errorMessage = error.toErrorMessage()
            logWriter.e(TAG, "Error while running BatchDispatcherDb operation", error)

            // Only CorruptFile failures remove the database. Closing comes first so the driver
            // lets go of the file before deleteDatabaseFile runs.
            val deleted = outcome is DbOutcome.Failure.CorruptFile
            if (deleted) {
                closeDb()
                runDbOperation.deleteDatabaseFile(DB_FILE_NAME)
            }

            // Deleting the file wipes every table, so this case is reported as all logs dropped.
            // Other failures are reported as a single exception.
            if (deleted) {
                monitorLogSystem.onDroppedAllLogs(
                    loggingFramework = LoggingFramework.SQLITE,
                    dropReason = dropReason,
                    protobufType = recordType.toProtobufType(),
                    errorMessage = errorMessage
                )
            } else {
                monitorLogSystem.onException(
                    loggingFramework = LoggingFramework.SQLITE,
                    dropReason = dropReason,
                    protobufType = recordType.toProtobufType(),
                    errorMessage = errorMessage
                )
            }
            // The failure goes back unchanged, and each caller decides its own default through
            // getOrDefault.
            outcome
        }
    }

    /**
     * These accessors call getDatabase on each read, so using one outside runDb can still open the
     * database. The same holds after a reset.
     */
    internal val observabilityDataQueries: BatchDispatcherObservabilityDataQueries
        get() = getDatabase().batchDispatcherObservabilityDataQueries

    internal val proxySpanPbQueries: BatchDispatcherProxySpanPbQueries
        get() = getDatabase().batchDispatcherProxySpanPbQueries

    internal val proxyEventPbQueries: BatchDispatcherProxyEventPbQueries
        get() = getDatabase().batchDispatcherProxyEventPbQueries

    internal val logEventQueries: BatchDispatcherLogEventQueries
        get() = getDatabase().batchDispatcherLogEventQueries

    /**
     * size_bytes is taken from the payload length, so a 512-byte payload is stored with size_bytes
     * 512. A failed insert is reported and then dropped, with nothing returned to the caller.
     */
    override fun insertRecord(logRecord: LogRecord, recordType: LogRecordType) {
        runDb(recordType) {
            when (recordType) {
                LogRecordType.OBSERVABILITY_DATA -> observabilityDataQueries.insert(
                    uuid = logRecord.uuid,
                    protobuf_data = logRecord.data,
                    timestamp = logRecord.timestamp,
                    size_bytes = logRecord.data.size.toLong()
                )
                LogRecordType.PROXY_SPAN_PB -> {
                    proxySpanPbQueries.insert(
                        uuid = logRecord.uuid,
                        protobuf_data = logRecord.data,
                        timestamp = logRecord.timestamp,
                        size_bytes = logRecord.data.size.toLong()
                    )
                }
                LogRecordType.PROXY_EVENT_PB -> {
                    proxyEventPbQueries.insert(
                        uuid = logRecord.uuid,
                        protobuf_data = logRecord.data,
                        timestamp = logRecord.timestamp,
                        size_bytes = logRecord.data.size.toLong()
                    )
                }
                LogRecordType.LOG_EVENT -> {
                    logEventQueries.insert(
                        uuid = logRecord.uuid,
                        protobuf_data = logRecord.data,
                        timestamp = logRecord.timestamp,
                        size_bytes = logRecord.data.size.toLong()
                    )
                }
            }
        }
    }


    /**
     * Fetches the uuid, size and timestamp of all records in the database for the specified [recordType],
     * ordered by timestamp
     */
    override fun getAllRecordMetadataOrderedByTimestamp(
        recordType: LogRecordType
    ): List<LogRecordMetadata> {
        // Each branch maps rows to LogRecordMetadata in the order the query returns them. A
        // failure gives an empty list, which looks the same as an empty table.
        return runDb(recordType) {
            when (recordType) {
                LogRecordType.PROXY_SPAN_PB -> proxySpanPbQueries
                    .allRecordMetadataOrderedByTimestamp()
                    .executeAsList()
                    .map { LogRecordMetadata(uuid = it.uuid, sizeBytes = it.size_bytes, timestamp = it.timestamp) }

                LogRecordType.OBSERVABILITY_DATA -> observabilityDataQueries
                    .allRecordMetadataOrderedByTimestamp()
                    .executeAsList()
                    .map { LogRecordMetadata(uuid = it.uuid, sizeBytes = it.size_bytes, timestamp = it.timestamp) }

                LogRecordType.PROXY_EVENT_PB -> proxyEventPbQueries
                    .allRecordMetadataOrderedByTimestamp()
                    .executeAsList()
                    .map { LogRecordMetadata(uuid = it.uuid, sizeBytes = it.size_bytes, timestamp = it.timestamp) }

                LogRecordType.LOG_EVENT -> logEventQueries
                    .allRecordMetadataOrderedByTimestamp()
                    .executeAsList()
                    .map { LogRecordMetadata(uuid = it.uuid, sizeBytes = it.size_bytes, timestamp = it.timestamp) }
            }
        }.getOrDefault(emptyList())
    }

    /**
     * The uuids are split so that no single statement binds more than SQLITE_MAX_VARIABLE_NUMBER
     * values. With a limit of N, 2N+1 uuids run three queries of N, N and 1. An empty list runs no
     * query and returns empty. If any chunk fails, the whole call returns an empty list, including
     * rows already fetched.
     */
    override fun getRecords(uuids: List<String>, recordType: LogRecordType): List<LogRecord> {
        return runDb(recordType) {
            uuids
                .chunked(SQLITE_MAX_VARIABLE_NUMBER)
                .fold(mutableListOf<LogRecord>()) { acc, uuidChunk ->
                    acc.addAll(getRecordsByUuidChunk(uuidChunk, recordType))
                    // fold hands back the same mutable list, which gathers the rows from each
                    // chunk.
                    acc
                }
        }.getOrDefault(emptyList())
    }

    /**
     * The caller must keep the chunk within the variable limit. The call runs without runDb, so
     * errors thrown here reach whoever calls it directly.
     */
    internal fun getRecordsByUuidChunk(uuids: List<String>, recordType: LogRecordType): List<LogRecord> {
        return when (recordType) {
            LogRecordType.PROXY_SPAN_PB -> proxySpanPbQueries
                .selectByUuids(uuids)
                .executeAsList()
                .map { LogRecord(it.uuid, it.protobuf_data, it.timestamp, it.size_bytes) }

            LogRecordType.OBSERVABILITY_DATA -> observabilityDataQueries
                .selectByUuids(uuids)
                .executeAsList()
                .map { LogRecord(it.uuid, it.protobuf_data, it.timestamp, it.size_bytes) }

            LogRecordType.PROXY_EVENT_PB -> proxyEventPbQueries
                .selectByUuids(uuids)
                .executeAsList()
                .map { LogRecord(it.uuid, it.protobuf_data, it.timestamp, it.size_bytes) }

            LogRecordType.LOG_EVENT -> logEventQueries
                .selectByUuids(uuids)
                .executeAsList()
                .map { LogRecord(it.uuid, it.protobuf_data, it.timestamp, it.size_bytes) }
        }
    }

    /**
     * Each chunk is deleted by its own statement. An empty list issues none.
     */
    override fun deleteRecordsByUuids(uuids: List<String>, recordType: LogRecordType) {
        runDb(recordType) {
            uuids.chunked(SQLITE_MAX_VARIABLE_NUMBER).forEach { uuidChunk ->
                deleteRecordsByUuidsChunk(uuidChunk, recordType)
            }
        }
    }

    /**
     * The same chunk-size rule as getRecordsByUuidChunk applies, and errors are not caught here
     * either.
     */
    internal fun deleteRecordsByUuidsChunk(uuidChunk: List<String>, recordType: LogRecordType) {
        when (recordType) {
            LogRecordType.PROXY_SPAN_PB -> proxySpanPbQueries.deleteByUuids(uuidChunk)
            LogRecordType.OBSERVABILITY_DATA -> observabilityDataQueries.deleteByUuids(uuidChunk)
            LogRecordType.PROXY_EVENT_PB -> proxyEventPbQueries.deleteByUuids(uuidChunk)
            LogRecordType.LOG_EVENT -> logEventQueries.deleteByUuids(uuidChunk)
        }
    }

    /**
     * Clears only the table for this record type, unlike the file deletion in runDb, which clears
     * all of them.
     */
    override fun deleteAllRecords(recordType: LogRecordType) {
        runDb(recordType) {
            when (recordType) {
                LogRecordType.PROXY_SPAN_PB -> proxySpanPbQueries.deleteAllRecords()
                LogRecordType.OBSERVABILITY_DATA -> observabilityDataQueries.deleteAllRecords()
                LogRecordType.PROXY_EVENT_PB -> proxyEventPbQueries.deleteAllRecords()
                LogRecordType.LOG_EVENT -> logEventQueries.deleteAllRecords()
            }
        }
    }

    /**
     * returns the total size in bytes of the entire range of records in the specified table
     *
     * On error, returns fallbackTableSize
     */
    override fun getTotalBytes(
        recordType: LogRecordType,
        fallbackTableSize: Long
    ): Long {
        // executeAsOne expects the aggregate query to yield exactly one row.
        val result = runDb(recordType) {
            when (recordType) {
                LogRecordType.PROXY_SPAN_PB -> proxySpanPbQueries.getTotalBytes().executeAsOne()
                LogRecordType.OBSERVABILITY_DATA -> observabilityDataQueries.getTotalBytes().executeAsOne()
                LogRecordType.PROXY_EVENT_PB -> proxyEventPbQueries.getTotalBytes().executeAsOne()
                LogRecordType.LOG_EVENT -> logEventQueries.getTotalBytes().executeAsOne()
            }
        }
        // The caller's fallback stands in for the size whenever runDb returns a failure.
        return result.getOrDefault(fallbackTableSize)
    }

    /**
     * Converts to the monitoring enum, whose names drop the PB suffix used by LogRecordType.
     */
    private fun LogRecordType.toProtobufType(): ProtobufType = when (this) {
        LogRecordType.OBSERVABILITY_DATA -> ProtobufType.OBSERVABILITY_DATA
        LogRecordType.PROXY_SPAN_PB -> ProtobufType.PROXY_SPAN
        LogRecordType.PROXY_EVENT_PB -> ProtobufType.PROXY_EVENT
        LogRecordType.LOG_EVENT -> ProtobufType.LOG_EVENT
    }

    companion object {
        /**
         * The class's simple name, used as the tag for every logWriter call here.
         */
        private val TAG = DefaultLogRepository::class.simpleName.toString()
        /**
         * The same name is used to create the database and to delete it after corruption, so the
         * two must match.
         */
        const val DB_FILE_NAME = "batchdispatcher.db"
    }
}
