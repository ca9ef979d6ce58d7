/*
 * Runs DefaultLogRepository against a real SQLite file in a temporary folder and checks storage
 * per record type, chunked uuid lists, and how failures are reported. Each repository is built
 * over the same folder, so a file written before the repository is created is the one it opens.
 * The monitor is a dynamic proxy that records every call as its method name followed by its
 * arguments, so reports can be compared by position. The first test asserts no report at all on
 * the normal path.
 */
package com.stripe.batchdispatcher

import com.stripe.batchdispatcher.repository.DefaultLogRepository
import com.stripe.batchdispatcher.repository.LogRecord
import com.stripe.batchdispatcher.repository.LogRecordMetadata
import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.batchdispatcher.repository.SQLITE_MAX_VARIABLE_NUMBER
import com.stripe.logwriter.LogWriter
import com.stripe.monitorlogsystem.DropReason
import com.stripe.monitorlogsystem.LoggingFramework
import com.stripe.monitorlogsystem.MonitorLogSystem
import com.stripe.monitorlogsystem.ProtobufType
import com.stripe.sqldelight.DriverFactory
import com.stripe.sqldelight.RunDbOperation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.lang.reflect.Proxy

class DefaultLogRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** Each report to the monitor: method name and arguments. */
    private val reports = mutableListOf<List<Any?>>()
    /**
     * Every monitor method returns null, which suits methods with no return value.
     */
    private val monitor = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MonitorLogSystem::class.java)) { _, method, args ->
        reports += listOf(method.name) + args.orEmpty()
        null
    } as MonitorLogSystem

    private fun repository(dir: File = folder.root) =
        DefaultLogRepository(DriverFactory(dir), monitor, LogWriter(), RunDbOperation(dir))

    /**
     * Data is the bytes 0 to size-1, and sizeBytes equals size. For example, record("a", 100, size
     * = 5) holds 0,1,2,3,4 with a size of 5.
     */
    private fun record(uuid: String, timestamp: Long, size: Int = 3) =
        LogRecord(uuid, ByteArray(size) { it.toByte() }, timestamp, size.toLong())

    @Test
    fun storesListsReadsAndDeletesRecordsPerTypeInASqliteFile() {
        val repository = repository()
        // Records are inserted out of timestamp order, so the listing below proves it sorts by
        // timestamp, not by insertion.
        repository.insertRecord(record("b", 200), LogRecordType.LOG_EVENT)
        repository.insertRecord(record("a", 100, size = 5), LogRecordType.LOG_EVENT)
        repository.insertRecord(record("c", 300), LogRecordType.LOG_EVENT)
        repository.insertRecord(record("span", 50), LogRecordType.PROXY_SPAN_PB)
        assertTrue(File(folder.root, DefaultLogRepository.DB_FILE_NAME).length() > 0)

        assertEquals(
            listOf(LogRecordMetadata("a", 5, 100), LogRecordMetadata("b", 3, 200), LogRecordMetadata("c", 3, 300)),
            repository.getAllRecordMetadataOrderedByTimestamp(LogRecordType.LOG_EVENT)
        )
        // "span" is in another table, so only a and c come back. Their order is not pinned, hence
        // the sort.
        val read = repository.getRecords(listOf("a", "c", "span"), LogRecordType.LOG_EVENT).sortedBy { it.uuid }
        assertEquals(listOf("a", "c"), read.map { it.uuid })
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4), read[0].data)
        // The total is 5 + 3 + 3 = 11 bytes. An empty table gives 0, not the -1 fallback, which is
        // kept for failures.
        assertEquals(11L, repository.getTotalBytes(LogRecordType.LOG_EVENT, -1))
        assertEquals(0L, repository.getTotalBytes(LogRecordType.PROXY_EVENT_PB, -1))

        repository.deleteRecordsByUuids(listOf("a", "b"), LogRecordType.LOG_EVENT)
        assertEquals(listOf("c"), repository.getAllRecordMetadataOrderedByTimestamp(LogRecordType.LOG_EVENT).map { it.uuid })
        repository.deleteAllRecords(LogRecordType.LOG_EVENT)
        assertEquals(emptyList<LogRecordMetadata>(), repository.getAllRecordMetadataOrderedByTimestamp(LogRecordType.LOG_EVENT))
        // Clearing LOG_EVENT leaves the PROXY_SPAN_PB table untouched.
        assertEquals(listOf("span"), repository.getAllRecordMetadataOrderedByTimestamp(LogRecordType.PROXY_SPAN_PB).map { it.uuid })
        assertEquals(emptyList<Any>(), reports)
    }

    @Test
    fun readsAndDeletesMoreUuidsThanOneStatementTakesInChunks() {
        val repository = repository()
        // 0..999 is 1000 uuids, one more than SQLITE_MAX_VARIABLE_NUMBER, so reads and deletes
        // need more than one statement.
        val uuids = (0..SQLITE_MAX_VARIABLE_NUMBER).map { "uuid-$it" }
        // Rows go in through the table's queries directly, not through the repository's insert.
        repository.getDatabase().batchDispatcherObservabilityDataQueries.let { queries ->
            uuids.forEach { queries.insert(it, byteArrayOf(1), 1, 1) }
        }

        assertEquals(uuids.toSet(), repository.getRecords(uuids, LogRecordType.OBSERVABILITY_DATA).map { it.uuid }.toSet())
        repository.deleteRecordsByUuids(uuids, LogRecordType.OBSERVABILITY_DATA)
        assertEquals(0L, repository.getTotalBytes(LogRecordType.OBSERVABILITY_DATA, -1))
    }

    @Test
    fun aFailingOperationIsReportedAndCallersGetTheirFallback() {
        val repository = repository()
        repository.insertRecord(record("a", 1), LogRecordType.PROXY_EVENT_PB)
        // The second insert reuses uuid "a", so the primary key fails. The error is reported to
        // the monitor rather than thrown.
        repository.insertRecord(record("a", 2), LogRecordType.PROXY_EVENT_PB)

        assertEquals(1, reports.size)
        // A report holds the framework, drop reason and protobuf type, then a message that starts
        // with the exception's class name.
        assertEquals(
            listOf("onException", LoggingFramework.SQLITE, DropReason.SQLITE_EXCEPTION, ProtobufType.PROXY_EVENT),
            reports[0].take(4)
        )
        assertTrue(reports[0][4].toString().startsWith("SQLiteException"))
        // Not a corrupt file: the database and its record stay
        assertEquals(listOf(1L), repository.getAllRecordMetadataOrderedByTimestamp(LogRecordType.PROXY_EVENT_PB).map { it.timestamp })
    }

    @Test
    fun aCorruptFileIsDeletedAndReportedAsAllLogsDropped() {
        val file = File(folder.root, DefaultLogRepository.DB_FILE_NAME)
        // This text is not a SQLite file, and opening it counts as corruption.
        file.writeText("not a database, not a database, not a database, not a database, not a database")
        val repository = repository()

        // The read returns an empty list instead of failing, and the file is removed.
        assertEquals(emptyList<LogRecordMetadata>(), repository.getAllRecordMetadataOrderedByTimestamp(LogRecordType.OBSERVABILITY_DATA))
        assertFalse(file.exists())
        assertEquals(
            listOf("onDroppedAllLogs", LoggingFramework.SQLITE, DropReason.CORRUPT_FILE, ProtobufType.OBSERVABILITY_DATA),
            reports.single().take(4)
        )

        // the next operation starts a new database
        repository.insertRecord(record("new", 7), LogRecordType.OBSERVABILITY_DATA)
        // The new database holds the 3-byte record, so the real total comes back, not the fallback
        // 99.
        assertEquals(3L, repository.getTotalBytes(LogRecordType.OBSERVABILITY_DATA, 99))
    }

    @Test
    fun getTotalBytesGivesTheFallbackOnFailure() {
        // 200 bytes of text make the file corrupt, so getTotalBytes returns the caller's 99 and
        // the report names CORRUPT_FILE.
        File(folder.root, DefaultLogRepository.DB_FILE_NAME).writeText("x".repeat(200))
        assertEquals(99L, repository().getTotalBytes(LogRecordType.LOG_EVENT, 99))
        assertEquals(DropReason.CORRUPT_FILE, reports.single()[2])
    }
}
