package com.stripe.monitorlogsystem

import com.stripe.batchdispatcher.repository.DefaultLogRepository
import com.stripe.crpcclient.LogUploadServer
import com.stripe.logwriter.LogWriter
import com.stripe.loggingmodels.Outcome
import com.stripe.network.IsNetworkAvailableProvider
import com.stripe.sqldelight.DriverFactory
import com.stripe.sqldelight.RunDbOperation
import com.stripe.time.Clock
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Monitor storage beyond this many bytes per record type is pruned, oldest first. */
const val MONITOR_LOG_MAX_STORED_BYTES = 1024L * 1024L

/**
 * Creates the monitor of the logging pipeline. Its events are kept in their own database in
 * [directory], which must not be the folder of the logs it reports on, and are uploaded to
 * [logUploadServer] every ten minutes while [enabled] and online.
 */
fun createMonitorLogSystem(
    coroutineScope: CoroutineScope,
    directory: File,
    enabled: Boolean,
    clock: Clock,
    logWriter: LogWriter,
    isNetworkAvailableProvider: IsNetworkAvailableProvider,
    logUploadServer: LogUploadServer,
    maxStoredBytes: Long = MONITOR_LOG_MAX_STORED_BYTES
): MonitorLogSystem {
    val monitorStore = DefaultLogRepository(
        DriverFactory(directory), MonitorStoreFailureLog(logWriter, clock), logWriter, RunDbOperation(directory)
    )
    return DefaultMonitorLogSystem(
        coroutineScope = coroutineScope,
        monitorLogEventRepository = DefaultMonitorLogRepository(monitorStore, clock),
        clock = clock,
        monitorLogSystemFeatureFlagRepository = DefaultMonitorLogSystemFeatureFlagRepository(enabled),
        logSystemEventFactory = DefaultMonitorLogEventFactory(),
        isNetworkAvailableProvider = isNetworkAvailableProvider,
        logDispatcher = DefaultMonitorLogDispatcher(monitorStore, logUploadServer, logWriter, maxStoredBytes)
    )
}

internal class DefaultMonitorLogSystemFeatureFlagRepository(private val enabled: Boolean) :
    MonitorLogSystemFeatureFlagRepository {
    override fun monitorLogSystemEnabled() = enabled
}

/**
 * Where the monitor's own store reports its failures: they are only written to the log, since a
 * report to the monitor would go into the failing store again, and again.
 */
internal class MonitorStoreFailureLog(private val logWriter: LogWriter, private val clock: Clock) : MonitorLogSystem {
    private fun log(report: String, protobufType: ProtobufType, detail: Any) =
        logWriter.e(TAG, "$report in the monitor store ($protobufType): $detail")

    override fun onException(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String) =
        log("Exception", protobufType, "$dropReason $errorMessage")

    override fun onDroppedLog(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String) =
        log("Dropped log", protobufType, "$dropReason $errorMessage")

    override fun onDroppedLogBatch(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String) =
        log("Dropped batch", protobufType, "$dropReason $errorMessage")

    override fun onDroppedAllLogs(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String) =
        log("Dropped all logs", protobufType, "$dropReason $errorMessage")

    override fun reportSizeOnDisk(loggingFramework: LoggingFramework, protobufType: ProtobufType, sizeOnDiskInBytes: Long) =
        logWriter.i(TAG, "Monitor store size ($protobufType): $sizeOnDiskInBytes bytes")

    override fun onLogUploadStart(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        batchedLogRpcEndpoint: BatchedLogRpcEndpoint,
        batchedLogUploadSize: BatchedLogUploadSize
    ) = PendingMonitorLogUpload(loggingFramework, protobufType, batchedLogRpcEndpoint, batchedLogUploadSize, clock.elapsedTimeMillis())

    override fun onLogUploadComplete(outcome: Outcome, pendingLogUpload: PendingMonitorLogUpload) =
        logWriter.i(TAG, "Monitor upload ${pendingLogUpload.protobufType}: $outcome")

    private companion object {
        const val TAG = "MonitorLogSystem"
    }
}
