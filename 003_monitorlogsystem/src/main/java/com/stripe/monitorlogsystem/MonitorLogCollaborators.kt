/*
 * Declares the monitor's feature flag and the three parts that support it. A repository stores
 * metric and trace messages, a factory builds them from report details, and a dispatcher uploads
 * what was stored. In createMonitorLogSystem the default repository and dispatcher are built on
 * one shared LogRepository.
 */
package com.stripe.monitorlogsystem

import com.stripe.loggingmodels.Outcome
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData

/** Keeps monitor events until the dispatcher uploads them. */
interface MonitorLogRepository {
    /**
     * timestampMs becomes the record's stored time, which orders records when the dispatcher
     * decides what to prune.
     */
    fun insertObservabilityData(data: ObservabilityData, timestampMs: Long)
    fun insertProxySpanPb(span: ProxySpanPb, timestampMs: Long)
}

/** Builds the metric and trace messages of the monitor events. */
interface MonitorLogEventFactory {
    fun createDroppedLogEvent(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        droppedLogCount: DroppedLogCount,
        serverTime: Long
    ): ObservabilityData

    fun createDroppedLogTrace(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        droppedLogCount: DroppedLogCount,
        serverTime: Long,
        errorMessage: String
    ): ProxySpanPb

    fun createDiskUsageCounterEvent(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        sizeOnDisk: SizeOnDisk,
        serverTimeMs: Long
    ): ObservabilityData

    fun createDiskUsageTrace(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        sizeOnDisk: SizeOnDisk,
        sizeOnDiskInBytes: Long,
        serverTime: Long
    ): ProxySpanPb

    fun createLogUploadEvent(
        outcome: Outcome,
        pendingLogUpload: PendingMonitorLogUpload,
        durationMs: Long,
        serverTime: Long
    ): ObservabilityData
}

interface MonitorLogSystemFeatureFlagRepository {
    /**
     * createMonitorLogSystem backs this with a fixed value, so there the answer never changes at
     * runtime.
     */
    fun monitorLogSystemEnabled(): Boolean
}

/** Uploads the stored monitor events. */
interface MonitorLogDispatcher {
    /**
     * Deletes over-cap records first, then uploads the rest and deletes only what the server
     * accepted.
     */
    fun pruneAndUploadLogs()
}
