/*
 * Exercises the monitor end to end through createMonitorLogSystem, with a real store in a
 * temporary folder, a controllable clock and network, and an in-memory upload server. A second
 * DefaultLogRepository opens the same folder so tests can read back what the monitor stored,
 * decoding it with the batch dispatcher's processors. Coroutine work runs on the test scheduler,
 * so each test must run it or advance virtual time before checking the store. Advancing time is
 * also what drives the ten-minute upload rounds.
 */
package com.stripe.monitorlogsystem

import com.stripe.batchdispatcher.collectors.ObservabilityDataProcessor
import com.stripe.batchdispatcher.collectors.ProxySpanPbProcessor
import com.stripe.batchdispatcher.repository.DefaultLogRepository
import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.crpcclient.CrpcResponse
import com.stripe.crpcclient.LogUploadServer
import com.stripe.loggingmodels.DecodeResult
import com.stripe.loggingmodels.Outcome
import com.stripe.logwriter.LogWriter
import com.stripe.network.IsNetworkAvailableProvider
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData
import com.stripe.sqldelight.DbOutcome
import com.stripe.sqldelight.DriverFactory
import com.stripe.sqldelight.RunDbOperation
import com.stripe.time.Clock
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException
import java.sql.SQLException

class DefaultMonitorLogSystemTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * now feeds event timestamps and elapsed feeds upload durations, so tests set them
     * independently.
     */
    private val clock = object : Clock() {
        var now = 1_000L
        var elapsed = 0L
        override fun currentTimeMillis() = now
        override fun elapsedTimeMillis() = elapsed
    }
    /**
     * Mutable so a test can take the network away between upload rounds.
     */
    private var online = true
    private val network = object : IsNetworkAvailableProvider() {
        override fun isNetworkAvailable() = online
    }
    private val server = LogUploadServer()

    /**
     * backgroundScope lets the periodic upload loop run without keeping runTest from finishing;
     * runCurrent lets the monitor's startup work run before any report.
     */
    private fun TestScope.monitor(enabled: Boolean = true, maxStoredBytes: Long = MONITOR_LOG_MAX_STORED_BYTES) =
        createMonitorLogSystem(backgroundScope, folder.root, enabled, clock, LogWriter(), network, server, maxStoredBytes)
            .also { testScheduler.runCurrent() }

    /** A second connection to the monitor's store. */
    private val store by lazy {
        DefaultLogRepository(DriverFactory(folder.root), MonitorStoreFailureLog(LogWriter(), clock), LogWriter(), RunDbOperation(folder.root))
    }

    /**
     * Returns metadata only, in timestamp order, used for counts and timestamps without decoding.
     */
    private fun stored(type: LogRecordType) = store.getAllRecordMetadataOrderedByTimestamp(type)

    /**
     * The cast assumes every stored record decodes; a Failure makes the test fail with a
     * ClassCastException.
     */
    private fun metrics() = store.getRecords(stored(LogRecordType.OBSERVABILITY_DATA).map { it.uuid }, LogRecordType.OBSERVABILITY_DATA)
        .map { (ObservabilityDataProcessor(clock).decode(it.data) as DecodeResult.Success<ObservabilityData>).value }

    private fun traces() = store.getRecords(stored(LogRecordType.PROXY_SPAN_PB).map { it.uuid }, LogRecordType.PROXY_SPAN_PB)
        .map { (ProxySpanPbProcessor(clock).decode(it.data) as DecodeResult.Success<ProxySpanPb>).value }

    @Test
    fun eachDropReportStoresAMetricAndATraceWithOneTimestamp() = runTest {
        val monitor = monitor()
        // One report per drop method, each with a different protobuf type, so the stored events
        // can be told apart by that tag.
        monitor.onException(LoggingFramework.SQLITE, DropReason.SQLITE_EXCEPTION, ProtobufType.LOG_EVENT, "boom")
        monitor.onDroppedLog(LoggingFramework.SQLITE, DropReason.GENERIC_ERROR, ProtobufType.PROXY_EVENT, "one")
        monitor.onDroppedLogBatch(LoggingFramework.SQLITE, DropReason.GENERIC_EXCEPTION, ProtobufType.PROXY_SPAN, "batch")
        monitor.onDroppedAllLogs(LoggingFramework.SQLITE, DropReason.CORRUPT_FILE, ProtobufType.OBSERVABILITY_DATA, "all")
        testScheduler.runCurrent()

        val metric = metrics().single { it.metric!!.tags["protobuf_type"] == "LOG_EVENT" }
        assertEquals(DefaultMonitorLogEventFactory.DROPPED_LOG, metric.metric!!.name)
        assertEquals("SQLITE_EXCEPTION", metric.metric!!.tags["drop_reason"])
        assertEquals(1_000L, metric.metadata!!.client_timestamp_ms)
        // Each drop method maps to its own dropped_log_count value.
        assertEquals(setOf("ON_EXCEPTION", "SINGLE", "BATCH", "ALL"), metrics().map { it.metric!!.tags["dropped_log_count"] }.toSet())

        val trace = traces().single { it.trace!!.tags["protobuf_type"] == "LOG_EVENT" }.trace!!
        assertEquals("boom", trace.error_message)
        assertEquals(1_000L, trace.start_time_ms)
        assertEquals(4, traces().size)
        // Four reports give four metrics and four traces, all stamped with the clock's now of
        // 1000.
        assertEquals(List(8) { 1_000L }, (stored(LogRecordType.OBSERVABILITY_DATA) + stored(LogRecordType.PROXY_SPAN_PB)).map { it.timestamp })
    }

    @Test
    fun withTheFlagOffNothingIsStoredOrUploaded() = runTest {
        val monitor = monitor(enabled = false)
        monitor.onDroppedLog(LoggingFramework.SQLITE, DropReason.GENERIC_ERROR, ProtobufType.LOG_EVENT, "x")
        // 64 MB is over the 32 MB bound, so with the flag on this would also have stored a trace.
        monitor.reportSizeOnDisk(LoggingFramework.SQLITE, ProtobufType.LOG_EVENT, 64L shl 20)
        monitor.onLogUploadComplete(Outcome.SUCCESS, monitor.onLogUploadStart(LoggingFramework.SQLITE, ProtobufType.LOG_EVENT, BatchedLogRpcEndpoint.LOG_EVENTS, BatchedLogUploadSize.SINGLE))
        testScheduler.runCurrent()
        assertEquals(0L, store.getTotalBytes(LogRecordType.OBSERVABILITY_DATA, -1) + store.getTotalBytes(LogRecordType.PROXY_SPAN_PB, -1))
        assertEquals(emptyMap<String, Any>(), server.received)
    }

    @Test
    fun sizeOnDiskIsABucketedMetricWithATraceOnlyOver32Mb() = runTest {
        val monitor = monitor()
        // 10 MB falls in EIGHT_TO_SIXTEEN_MB, exactly 32 MB stays in SIXTEEN_TO_THIRTY_TWO_MB
        // because fromBytes compares with <=, and one byte more goes to OVER_THIRTY_TWO_MB.
        monitor.reportSizeOnDisk(LoggingFramework.SQLITE, ProtobufType.LOG_EVENT, 10L shl 20)
        monitor.reportSizeOnDisk(LoggingFramework.SQLITE, ProtobufType.PROXY_EVENT, 32L shl 20)
        monitor.reportSizeOnDisk(LoggingFramework.SQLITE, ProtobufType.PROXY_SPAN, (32L shl 20) + 1)
        testScheduler.runCurrent()

        assertEquals(
            mapOf("LOG_EVENT" to "EIGHT_TO_SIXTEEN_MB", "PROXY_EVENT" to "SIXTEEN_TO_THIRTY_TWO_MB", "PROXY_SPAN" to "OVER_THIRTY_TWO_MB"),
            metrics().associate { it.metric!!.tags["protobuf_type"] to it.metric!!.tags["size_on_disk"] }
        )
        // Only the report above 32 MB stores a trace.
        val trace = traces().single().trace!!
        assertEquals("PROXY_SPAN", trace.tags["protobuf_type"])
        assertEquals(((32L shl 20) + 1).toString(), trace.tags["size_on_disk_bytes"])
    }

    @Test
    fun anUploadIsStoredWithItsDuration() = runTest {
        val monitor = monitor()
        clock.elapsed = 2_000
        val pending = monitor.onLogUploadStart(LoggingFramework.SQLITE, ProtobufType.PROXY_SPAN, BatchedLogRpcEndpoint.PROXY_SPANS, BatchedLogUploadSize.UP_TO_TEN)
        // The start time comes from elapsed, not from now.
        assertEquals(2_000L, pending.startTimeMs)
        testScheduler.runCurrent()
        // Starting an upload stores nothing; only completion does.
        assertEquals(0, stored(LogRecordType.OBSERVABILITY_DATA).size)

        clock.elapsed = 2_750
        monitor.onLogUploadComplete(Outcome.FAILURE, pending)
        testScheduler.runCurrent()
        val metric = metrics().single().metric!!
        assertEquals(DefaultMonitorLogEventFactory.LOG_UPLOAD, metric.name)
        // The duration is 2750 minus 2000.
        assertEquals(750L, metric.value_)
        assertEquals(listOf("FAILURE", "PROXY_SPANS", "UP_TO_TEN"), listOf("outcome", "endpoint", "upload_size").map { metric.tags[it] })
        // Upload events store no trace, even on FAILURE.
        assertEquals(0, traces().size)
    }

    @Test
    fun everyTenMinutesStoredEventsAreUploadedWhileEnabledAndOnline() = runTest {
        val monitor = monitor()
        monitor.onDroppedLog(LoggingFramework.SQLITE, DropReason.GENERIC_ERROR, ProtobufType.LOG_EVENT, "x")
        // One millisecond short of ten minutes, nothing has been uploaded yet.
        testScheduler.advanceTimeBy(10 * 60 * 1000L - 1)
        testScheduler.runCurrent()
        assertEquals(emptyMap<String, Any>(), server.received)

        testScheduler.advanceTimeBy(1)
        testScheduler.runCurrent()
        assertEquals(1, server.received.getValue("OBSERVABILITY_DATA").size)
        assertEquals(1, server.received.getValue("PROXY_SPANS").size)
        // Records the server accepted are deleted from the store.
        assertEquals(0, stored(LogRecordType.OBSERVABILITY_DATA).size + stored(LogRecordType.PROXY_SPAN_PB).size)

        // offline, then the server unreachable: the records wait
        online = false
        monitor.onDroppedLog(LoggingFramework.SQLITE, DropReason.GENERIC_ERROR, ProtobufType.LOG_EVENT, "y")
        testScheduler.advanceTimeBy(10 * 60 * 1000L)
        testScheduler.runCurrent()
        online = true
        server.reachable = false
        testScheduler.advanceTimeBy(10 * 60 * 1000L)
        testScheduler.runCurrent()
        // Still only the span from the first round reaches the server; the second span stays
        // stored through both rounds.
        assertEquals(1, server.received.getValue("PROXY_SPANS").size)
        assertEquals(1, stored(LogRecordType.PROXY_SPAN_PB).size)
    }

    @Test
    fun theOldestEventsBeyondTheSizeCapArePrunedBeforeUpload() = runTest {
        // a trace with this message takes 1000 to 1300 bytes: one fits under the cap, two don't
        val monitor = monitor(maxStoredBytes = 1_500)
        // Uploads fail, so pruning is the only thing that removes records and its result stays
        // visible.
        server.reachable = false
        monitor.onDroppedLog(LoggingFramework.SQLITE, DropReason.GENERIC_ERROR, ProtobufType.LOG_EVENT, "o".repeat(1_000))
        testScheduler.runCurrent()
        clock.now = 2_000
        monitor.onDroppedLog(LoggingFramework.SQLITE, DropReason.GENERIC_ERROR, ProtobufType.LOG_EVENT, "n".repeat(1_000))
        testScheduler.advanceTimeBy(10 * 60 * 1000L)
        testScheduler.runCurrent()

        // The two traces together exceed 1500, so the older one at 1000 is pruned and the newer
        // one is kept.
        assertEquals(listOf(2_000L), stored(LogRecordType.PROXY_SPAN_PB).map { it.timestamp })
        // Both metrics together stay under the cap, so neither is pruned.
        assertEquals(listOf(1_000L, 2_000L), stored(LogRecordType.OBSERVABILITY_DATA).map { it.timestamp })
    }

    @Test
    fun aCorruptMonitorStoreIsReplacedWithoutReportingIntoItself() = runTest {
        // 200 bytes of text are not a valid SQLite file, so the store opens a corrupt database.
        File(folder.root, DefaultLogRepository.DB_FILE_NAME).writeText("x".repeat(200))
        val monitor = monitor()
        monitor.onDroppedLog(LoggingFramework.SQLITE, DropReason.GENERIC_ERROR, ProtobufType.LOG_EVENT, "kept")
        testScheduler.runCurrent()
        // Only the new event is found, and the metrics hold just that one, so no failure report
        // from replacing the file went into the store.
        assertEquals(listOf("kept"), traces().map { it.trace!!.error_message })
        assertEquals(1, metrics().size)
    }

    @Test
    fun failuresAndResponsesMapToTheirMonitorValues() {
        val sql = SQLException("x", "", 1)
        // Each DbOutcome failure kind maps to the DropReason of the same name.
        assertEquals(
            listOf(DropReason.CORRUPT_FILE, DropReason.SQLITE_EXCEPTION, DropReason.GENERIC_EXCEPTION, DropReason.GENERIC_ERROR),
            listOf(
                DbOutcome.Failure.CorruptFile(sql), DbOutcome.Failure.SqliteException(sql),
                DbOutcome.Failure.GenericException(IllegalStateException()), DbOutcome.Failure.GenericError(OutOfMemoryError())
            ).map { it.dropReason() }
        )
        // Only CrpcResponse.Success counts as SUCCESS; application and RPC errors both become
        // FAILURE.
        assertEquals(
            listOf(MonitorLogUploadResult.SUCCESS, MonitorLogUploadResult.FAILURE, MonitorLogUploadResult.FAILURE),
            listOf(CrpcResponse.Success(1), CrpcResponse.ApplicationError("no"), CrpcResponse.RpcError(IOException())).map { it.toLogUploadResult() }
        )
    }
}
