/*
 * Serves ProxySpanPb messages under the LogProcessor contract and times each span by the start
 * time of its trace. Byte conversion uses the generated protobuf adapter, and decoding catches
 * only IOException, so any other exception raised there reaches the caller.
 */
package com.stripe.batchdispatcher.collectors

import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.loggingmodels.DecodeResult
import com.stripe.monitorlogsystem.ProtobufType
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.time.Clock
import java.io.IOException

class ProxySpanPbProcessor(private val clock: Clock) : LogProcessor<ProxySpanPb> {

    override fun copyWithUuid(logEvent: ProxySpanPb, uuid: String): ProxySpanPb {
        // copy leaves the given span unchanged and returns a new one that differs only in uuid.
        return logEvent.copy(uuid = uuid)
    }

    override fun encode(logEvent: ProxySpanPb): ByteArray {
        return logEvent.encode()
    }

    override fun getEventTimestamp(logEvent: ProxySpanPb): Long {
        // A span with no trace, or whose start_time_ms is null, gets the current clock reading
        // instead.
        return logEvent.trace?.start_time_ms ?: clock.currentTimeMillis()
    }

    override fun decode(byteArray: ByteArray): DecodeResult<ProxySpanPb> {
        return try {
            val result = ProxySpanPb.ADAPTER.decode(byteArray)
            DecodeResult.Success(result)
        } catch (e: IOException) {
            DecodeResult.Failure(e)
        }
    }

    override fun getUuidsFromList(logEvent: List<ProxySpanPb>): List<String> {
        return logEvent.map {
            it.uuid
        }
    }

    override fun getRecordType(): LogRecordType {
        return LogRecordType.PROXY_SPAN_PB
    }

    override fun getProtobufType(): ProtobufType {
        return ProtobufType.PROXY_SPAN
    }
}
