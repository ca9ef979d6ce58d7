/*
 * Defines the reporting interface of the logging pipeline's monitor and the token that links an
 * upload's start to its end. The four drop methods share one signature; which one is called
 * decides the dropped-log count reported. onLogUploadStart returns a PendingMonitorLogUpload
 * holding a start time, which the caller passes back to onLogUploadComplete to get a duration.
 */
package com.stripe.monitorlogsystem

import com.stripe.loggingmodels.Outcome

/** Receives reports about the logging pipeline itself: dropped logs, disk usage and uploads. */
interface MonitorLogSystem {
    fun onException(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String)

    fun onDroppedLog(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String)

    fun onDroppedLogBatch(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String)

    fun onDroppedAllLogs(loggingFramework: LoggingFramework, dropReason: DropReason, protobufType: ProtobufType, errorMessage: String)

    /**
     * The tests expect a bucketed metric for every size report and an exact-bytes trace only above
     * 32 MB.
     */
    fun reportSizeOnDisk(loggingFramework: LoggingFramework, protobufType: ProtobufType, sizeOnDiskInBytes: Long)

    fun onLogUploadStart(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        batchedLogRpcEndpoint: BatchedLogRpcEndpoint,
        batchedLogUploadSize: BatchedLogUploadSize
    ): PendingMonitorLogUpload

    /**
     * pendingLogUpload must be the value returned by onLogUploadStart, since its startTimeMs is
     * the base of the duration.
     */
    fun onLogUploadComplete(outcome: Outcome, pendingLogUpload: PendingMonitorLogUpload)
}

/** An upload that has started, kept until onLogUploadComplete gives its duration. */
data class PendingMonitorLogUpload(
    val loggingFramework: LoggingFramework,
    val protobufType: ProtobufType,
    val batchedLogRpcEndpoint: BatchedLogRpcEndpoint,
    val batchedLogUploadSize: BatchedLogUploadSize,
    val startTimeMs: Long
)
