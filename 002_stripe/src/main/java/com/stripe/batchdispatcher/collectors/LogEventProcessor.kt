/*
 * Adapts LogEvent messages to the LogProcessor contract: it re-tags events with a uuid, converts
 * them to and from protobuf bytes, picks a timestamp, and reports the record and protobuf type
 * constants that label them. A decoding failure comes back as a DecodeResult value rather than as
 * a thrown IOException.
 */
package com.stripe.batchdispatcher.collectors

import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.loggingmodels.DecodeResult
import com.stripe.monitorlogsystem.ProtobufType
import com.stripe.proto.terminal.clientlogger.pub.api.LogEvent
import com.stripe.time.Clock
import java.io.IOException

class LogEventProcessor(private val clock: Clock) : LogProcessor<LogEvent> {

    override fun copyWithUuid(logEvent: LogEvent, uuid: String): LogEvent {
        return logEvent.copy(uuid = uuid)
    }

    override fun encode(logEvent: LogEvent): ByteArray {
        return logEvent.encode()
    }

    override fun getEventTimestamp(logEvent: LogEvent): Long {
        // An event without an instant gets the clock reading at the time of the call, so two calls
        // on the same event can return different values.
        return logEvent.instant?.millis ?: clock.currentTimeMillis()
    }

    override fun decode(byteArray: ByteArray): DecodeResult<LogEvent> {
        return try {
            val result = LogEvent.ADAPTER.decode(byteArray)
            DecodeResult.Success(result)
        } catch (e: IOException) {
            DecodeResult.Failure(e)
        }
    }

    override fun getUuidsFromList(logEvent: List<LogEvent>): List<String> {
        return logEvent.map {
            it.uuid
        }
    }

    override fun getRecordType(): LogRecordType {
        return LogRecordType.LOG_EVENT
    }

    override fun getProtobufType(): ProtobufType {
        return ProtobufType.LOG_EVENT
    }
}
