/*
 * Fills the same LogProcessor role for ObservabilityData messages, taking the timestamp from the
 * client-reported time in the metadata. Encoding and decoding go through the generated protobuf
 * code, and malformed bytes become a DecodeResult.Failure that holds the IOException.
 */
package com.stripe.batchdispatcher.collectors

import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.loggingmodels.DecodeResult
import com.stripe.monitorlogsystem.ProtobufType
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData
import com.stripe.time.Clock
import java.io.IOException

class ObservabilityDataProcessor(
    private val clock: Clock
) : LogProcessor<ObservabilityData> {

    override fun copyWithUuid(logEvent: ObservabilityData, uuid: String): ObservabilityData {
        return logEvent.copy(uuid = uuid)
    }

    override fun encode(logEvent: ObservabilityData): ByteArray {
        return logEvent.encode()
    }

    override fun getEventTimestamp(logEvent: ObservabilityData): Long {
        // The clock is used only when this expression is null, so a timestamp of 0 is returned as
        // 0 and not replaced.
        return logEvent.metadata?.client_timestamp_ms ?: clock.currentTimeMillis()
    }

    override fun decode(byteArray: ByteArray): DecodeResult<ObservabilityData> {
        return try {
            val result = ObservabilityData.ADAPTER.decode(byteArray)
            DecodeResult.Success(result)
        } catch (e: IOException) {
            DecodeResult.Failure(e)
        }
    }

    override fun getUuidsFromList(logEvent: List<ObservabilityData>): List<String> {
        // The result keeps the input's order and duplicates, and an empty list gives an empty
        // list.
        return logEvent.map {
            it.uuid
        }
    }

    override fun getRecordType(): LogRecordType {
        return LogRecordType.OBSERVABILITY_DATA
    }

    override fun getProtobufType(): ProtobufType {
        return ProtobufType.OBSERVABILITY_DATA
    }
}
