package com.stripe.batchdispatcher.repository

/**
 * SQLite limits the number of bound values in one statement, so uuid lists are sent in chunks of at
 * most this size.
 */
const val SQLITE_MAX_VARIABLE_NUMBER = 999

/** One table of stored log records per record type. */
enum class LogRecordType { OBSERVABILITY_DATA, PROXY_SPAN_PB, PROXY_EVENT_PB, LOG_EVENT }

class LogRecord(val uuid: String, val data: ByteArray, val timestamp: Long, val sizeBytes: Long)

data class LogRecordMetadata(val uuid: String, val sizeBytes: Long, val timestamp: Long)

/** Storage of encoded log records for batched upload. */
interface LogRepository {
    fun insertRecord(logRecord: LogRecord, recordType: LogRecordType)
    fun getAllRecordMetadataOrderedByTimestamp(recordType: LogRecordType): List<LogRecordMetadata>
    fun getRecords(uuids: List<String>, recordType: LogRecordType): List<LogRecord>
    fun deleteRecordsByUuids(uuids: List<String>, recordType: LogRecordType)
    fun deleteAllRecords(recordType: LogRecordType)
    fun getTotalBytes(recordType: LogRecordType, fallbackTableSize: Long): Long
}
