/*
 * Handles ProxyEventPb messages under the same LogProcessor contract, converting them to and from
 * protobuf bytes and assigning uuids by copying. Unlike the other processors, it reads no time
 * from the message.
 */
package com.stripe.batchdispatcher.collectors

import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.loggingmodels.DecodeResult
import com.stripe.monitorlogsystem.ProtobufType
import com.stripe.proto.terminal.clientlogger.pub.api.ProxyEventPb
import com.stripe.time.Clock
import java.io.IOException

class ProxyEventPbProcessor(private val clock: Clock) : LogProcessor<ProxyEventPb> {

    override fun copyWithUuid(logEvent: ProxyEventPb, uuid: String): ProxyEventPb {
        return logEvent.copy(uuid = uuid)
    }

    override fun encode(logEvent: ProxyEventPb): ByteArray {
        return logEvent.encode()
    }

    override fun getEventTimestamp(logEvent: ProxyEventPb): Long {
        // The event is ignored, so the timestamp is the moment of the call: if the clock reads
        // 1000 ms on one call and 1500 ms on a later call for the same event, this returns 1000
        // and then 1500.
        return clock.currentTimeMillis()
    }

    override fun decode(byteArray: ByteArray): DecodeResult<ProxyEventPb> {
        return try {
            val result = ProxyEventPb.ADAPTER.decode(byteArray)
            DecodeResult.Success(result)
        } catch (e: IOException) {
            DecodeResult.Failure(e)
        }
    }

    override fun getUuidsFromList(logEvent: List<ProxyEventPb>): List<String> {
        return logEvent.map {
            it.uuid
        }
    }

    override fun getRecordType(): LogRecordType {
        return LogRecordType.PROXY_EVENT_PB
    }

    override fun getProtobufType(): ProtobufType {
        return ProtobufType.PROXY_EVENT
    }
}
