/*
 * Persists monitor messages into a LogRepository. Each insert gives the message a fresh random
 * uuid and encodes it with the matching batch dispatcher processor. It then stores the bytes with
 * the caller's timestamp and their length as the record size. The dispatcher sums that size
 * against its cap when it prunes.
 */
package com.stripe.monitorlogsystem

import com.stripe.batchdispatcher.collectors.LogProcessor
import com.stripe.batchdispatcher.collectors.ObservabilityDataProcessor
import com.stripe.batchdispatcher.collectors.ProxySpanPbProcessor
import com.stripe.batchdispatcher.repository.LogRecord
import com.stripe.batchdispatcher.repository.LogRepository
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData
import com.stripe.time.Clock
import java.util.UUID

/**
 * Stores each monitor event under a new uuid, encoded by the batch dispatcher's processors, in the
 * monitor's own log repository.
 */
internal class DefaultMonitorLogRepository(
    private val logRepository: LogRepository,
    clock: Clock
) : MonitorLogRepository {
    private val observabilityDataProcessor = ObservabilityDataProcessor(clock)
    private val proxySpanPbProcessor = ProxySpanPbProcessor(clock)

    override fun insertObservabilityData(data: ObservabilityData, timestampMs: Long) =
        insert(observabilityDataProcessor, data, timestampMs)

    override fun insertProxySpanPb(span: ProxySpanPb, timestampMs: Long) =
        insert(proxySpanPbProcessor, span, timestampMs)

    private fun <T> insert(processor: LogProcessor<T>, message: T, timestampMs: Long) {
        val uuid = UUID.randomUUID().toString()
        // The uuid is written into the message as well as used as the record key, so the stored
        // bytes and the row carry the same id.
        val data = processor.encode(processor.copyWithUuid(message, uuid))
        logRepository.insertRecord(LogRecord(uuid, data, timestampMs, data.size.toLong()), processor.getRecordType())
    }
}
