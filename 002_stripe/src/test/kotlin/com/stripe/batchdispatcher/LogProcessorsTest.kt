/*
 * Checks that each LogProcessor round-trips its message through encode and decode, returns uuids
 * in list order, falls back to the clock when a message has no time of its own, and reports its
 * record and protobuf type. A second test pins how the ContactlessOnlinePinOption enum goes over
 * the wire. checkProcessor runs the shared checks for any message type T. It needs one instance
 * that carries a time and one that doesn't. Each call site then adds the per-type timestamp
 * assertion that checkProcessor cannot state generically.
 */
package com.stripe.batchdispatcher

import com.squareup.wire.ProtoAdapter
import com.stripe.batchdispatcher.collectors.LogEventProcessor
import com.stripe.batchdispatcher.collectors.LogProcessor
import com.stripe.batchdispatcher.collectors.ObservabilityDataProcessor
import com.stripe.batchdispatcher.collectors.ProxyEventPbProcessor
import com.stripe.batchdispatcher.collectors.ProxySpanPbProcessor
import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.bbpos.sdk.ContactlessOnlinePinOption
import com.stripe.loggingmodels.DecodeResult
import com.stripe.monitorlogsystem.ProtobufType
import com.stripe.proto.terminal.clientlogger.pub.api.Instant
import com.stripe.proto.terminal.clientlogger.pub.api.LogEvent
import com.stripe.proto.terminal.clientlogger.pub.api.ProxyEventPb
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.api.Trace
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.Metadata
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData
import com.stripe.time.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class LogProcessorsTest {
    /**
     * Fixed at 5000 ms so the fallback timestamp checked in checkProcessor has a known value.
     */
    private val clock = object : Clock() {
        override fun currentTimeMillis() = 5_000L
    }

    private fun <T> checkProcessor(
        processor: LogProcessor<T>,
        withTime: T,
        withoutTime: T,
        recordType: LogRecordType,
        protobufType: ProtobufType
    ) {
        // The uuid is set before encoding, so the round trip also covers the uuid field.
        val event = processor.copyWithUuid(withTime, "u-1")
        val decoded = processor.decode(processor.encode(event))
        assertEquals(DecodeResult.Success(event), decoded)
        // A duplicate entry is kept: uuids come back one per element, in order, with no dedup.
        assertEquals(listOf("u-1", "u-2", "u-1"), processor.getUuidsFromList(listOf(event, processor.copyWithUuid(event, "u-2"), event)))
        // withoutTime lacks the message's own time field, so the processor has to fall back to the
        // clock's 5000.
        assertEquals(5_000L, processor.getEventTimestamp(withoutTime))
        assertEquals(recordType, processor.getRecordType())
        assertEquals(protobufType, processor.getProtobufType())

        // a length-delimited field that runs past the end
        val failure = processor.decode(byteArrayOf(0x0A, 0x7F, 0x01))
        // The cast fails the test if decode returned anything but Failure, so decode must wrap the
        // parse error rather than throw it.
        assertTrue((failure as DecodeResult.Failure).exception is IOException)
    }

    @Test
    fun theFourProcessorsEncodeDecodeCopyAndTimeTheirMessages() {
        // Here 42 is read from the message itself, unlike the 5000 fallback checked inside
        // checkProcessor.
        checkProcessor(LogEventProcessor(clock), LogEvent(instant = Instant(millis = 42)), LogEvent(), LogRecordType.LOG_EVENT, ProtobufType.LOG_EVENT)
        assertEquals(42L, LogEventProcessor(clock).getEventTimestamp(LogEvent(instant = Instant(millis = 42))))

        // For a span the time sits in the nested Trace; an empty Trace still exercises the
        // fallback.
        checkProcessor(ProxySpanPbProcessor(clock), ProxySpanPb(trace = Trace(start_time_ms = 43)), ProxySpanPb(trace = Trace()), LogRecordType.PROXY_SPAN_PB, ProtobufType.PROXY_SPAN)
        assertEquals(43L, ProxySpanPbProcessor(clock).getEventTimestamp(ProxySpanPb(trace = Trace(start_time_ms = 43))))

        checkProcessor(
            ObservabilityDataProcessor(clock), ObservabilityData(metadata = Metadata(client_timestamp_ms = 44)),
            ObservabilityData(metadata = Metadata()), LogRecordType.OBSERVABILITY_DATA, ProtobufType.OBSERVABILITY_DATA
        )
        // For ObservabilityData the time comes from metadata.client_timestamp_ms.
        assertEquals(44L, ObservabilityDataProcessor(clock).getEventTimestamp(ObservabilityData(metadata = Metadata(client_timestamp_ms = 44))))

        // a proxy event always takes the clock's time
        checkProcessor(ProxyEventPbProcessor(clock), ProxyEventPb(name = "e"), ProxyEventPb(), LogRecordType.PROXY_EVENT_PB, ProtobufType.PROXY_EVENT)
    }

    @Test
    fun contactlessOnlinePinOptionGoesOverTheWireByValue() {
        val adapter = ContactlessOnlinePinOption.ADAPTER
        assertEquals(ContactlessOnlinePinOption.ENABLED, adapter.decode(adapter.encode(ContactlessOnlinePinOption.ENABLED)))
        assertEquals(ContactlessOnlinePinOption.DISABLED, ContactlessOnlinePinOption.fromValue(1))
        assertEquals(ContactlessOnlinePinOption.CONTACTLESS_ONLINE_PIN_OPTION_UNKNOWN, ContactlessOnlinePinOption.fromValue(0))
        // 3 has no constant, so fromValue gives null rather than the UNKNOWN constant at 0.
        assertNull(ContactlessOnlinePinOption.fromValue(3))
        // The adapter, unlike fromValue, throws on that value; runCatching captures the exception
        // so its type can be checked.
        val unknown = runCatching { adapter.decode(byteArrayOf(3)) }.exceptionOrNull()
        assertTrue(unknown is ProtoAdapter.EnumConstantNotFoundException)
    }
}
