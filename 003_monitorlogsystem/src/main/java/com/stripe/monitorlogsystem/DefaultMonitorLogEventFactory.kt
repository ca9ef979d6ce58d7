/*
 * Turns monitor reports into the two message kinds the monitor stores: an ObservabilityData metric
 * or a ProxySpanPb trace. Each public method picks the event name, the time and, for metrics, the
 * value. It builds its tag map through tags, which starts with logging_framework and protobuf_type
 * and appends the extra pairs. metric and trace then wrap these values in the protobuf messages.
 * The name constants are public, and the monitor tests match stored events against them.
 */
package com.stripe.monitorlogsystem

import com.stripe.loggingmodels.Outcome
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.api.Trace
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.Metadata
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.Metric
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData

/**
 * Builds monitor events as a named metric or trace, tagged with the logging framework, the protobuf
 * type and what the report is about.
 */
internal class DefaultMonitorLogEventFactory : MonitorLogEventFactory {

    override fun createDroppedLogEvent(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        droppedLogCount: DroppedLogCount,
        serverTime: Long
    ) = metric(
        DROPPED_LOG, serverTime, 1,
        droppedLogTags(loggingFramework, protobufType, dropReason, droppedLogCount)
    )

    override fun createDroppedLogTrace(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        droppedLogCount: DroppedLogCount,
        serverTime: Long,
        errorMessage: String
    ) = trace(
        DROPPED_LOG, serverTime,
        droppedLogTags(loggingFramework, protobufType, dropReason, droppedLogCount),
        errorMessage
    )

    override fun createDiskUsageCounterEvent(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        sizeOnDisk: SizeOnDisk,
        serverTimeMs: Long
    ) = metric(DISK_USAGE, serverTimeMs, 1, tags(loggingFramework, protobufType, "size_on_disk" to sizeOnDisk.name))

    override fun createDiskUsageTrace(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        sizeOnDisk: SizeOnDisk,
        sizeOnDiskInBytes: Long,
        serverTime: Long
    ) = trace(
        DISK_USAGE, serverTime,
        tags(loggingFramework, protobufType, "size_on_disk" to sizeOnDisk.name, "size_on_disk_bytes" to sizeOnDiskInBytes.toString())
    )

    override fun createLogUploadEvent(
        outcome: Outcome,
        pendingLogUpload: PendingMonitorLogUpload,
        durationMs: Long,
        serverTime: Long
    ) = metric(
        LOG_UPLOAD, serverTime, durationMs,
        tags(
            pendingLogUpload.loggingFramework, pendingLogUpload.protobufType,
            "outcome" to outcome.name,
            "endpoint" to pendingLogUpload.batchedLogRpcEndpoint.name,
            "upload_size" to pendingLogUpload.batchedLogUploadSize.name
        )
    )

    /**
     * Extra pairs come after the two base tags; with Map plus, a later pair using a base key would
     * replace it.
     */
    private fun tags(loggingFramework: LoggingFramework, protobufType: ProtobufType, vararg more: Pair<String, String>) =
        mapOf("logging_framework" to loggingFramework.name, "protobuf_type" to protobufType.name) + more

    private fun droppedLogTags(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        dropReason: DropReason,
        droppedLogCount: DroppedLogCount
    ) = tags(loggingFramework, protobufType, "drop_reason" to dropReason.name, "dropped_log_count" to droppedLogCount.name)

    /**
     * The time goes into metadata.client_timestamp_ms, the field ObservabilityDataProcessor reads
     * as the event time.
     */
    private fun metric(name: String, timeMs: Long, value: Long, tags: Map<String, String>) =
        ObservabilityData(
            metadata = Metadata(client_timestamp_ms = timeMs),
            metric = Metric(name = name, tags = tags, value_ = value)
        )

    /**
     * start_time_ms is the field the span processor reads as the event time; errorMessage is empty
     * for traces that carry no error.
     */
    private fun trace(name: String, timeMs: Long, tags: Map<String, String>, errorMessage: String = "") =
        ProxySpanPb(trace = Trace(name = name, start_time_ms = timeMs, tags = tags, error_message = errorMessage))

    companion object {
        const val DROPPED_LOG = "monitor_log_system.dropped_log"
        const val DISK_USAGE = "monitor_log_system.disk_usage"
        const val LOG_UPLOAD = "monitor_log_system.log_upload"
    }
}
