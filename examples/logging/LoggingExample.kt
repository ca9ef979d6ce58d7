/*
 * Runs four log processors through one cycle each against a DefaultLogRepository backed by SQLite
 * files in a new temp directory: copy in a uuid, encode, insert, list, read back and delete. One
 * Clock and one LogWriter are shared by the monitor, the repository and the processors. The
 * monitor log system is created first because the repository takes it, and the scope is cancelled
 * once all four cycles have run.
 */
package com.stripe.monitorlogsystem.example

import com.stripe.batchdispatcher.collectors.LogEventProcessor
import com.stripe.batchdispatcher.collectors.LogProcessor
import com.stripe.batchdispatcher.collectors.ObservabilityDataProcessor
import com.stripe.batchdispatcher.collectors.ProxyEventPbProcessor
import com.stripe.batchdispatcher.collectors.ProxySpanPbProcessor
import com.stripe.batchdispatcher.repository.DefaultLogRepository
import com.stripe.batchdispatcher.repository.LogRecord
import com.stripe.crpcclient.LogUploadServer
import com.stripe.logwriter.LogWriter
import com.stripe.monitorlogsystem.createMonitorLogSystem
import com.stripe.network.IsNetworkAvailableProvider
import com.stripe.proto.terminal.clientlogger.pub.api.Instant
import com.stripe.proto.terminal.clientlogger.pub.api.LogEvent
import com.stripe.proto.terminal.clientlogger.pub.api.ProxyEventPb
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.api.Trace
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.Metadata
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData
import com.stripe.sqldelight.DriverFactory
import com.stripe.sqldelight.RunDbOperation
import com.stripe.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import java.io.File
import java.nio.file.Files
import java.util.UUID

/** Stores a record of each type in a SQLite file, reads them back and deletes them. */
fun main() {
    // A new temp directory for each run means both databases start empty.
    val directory = Files.createTempDirectory("logging-example").toFile()
    val scope = CoroutineScope(Dispatchers.Default)
    val clock = Clock()
    val logWriter = LogWriter()
    val monitor = createMonitorLogSystem(
        scope, File(directory, "monitor"), enabled = true, clock, logWriter, IsNetworkAvailableProvider(), LogUploadServer()
    )
    val logs = File(directory, "logs")
    val repository = DefaultLogRepository(DriverFactory(logs), monitor, logWriter, RunDbOperation(logs))

    fun <T> roundTrip(processor: LogProcessor<T>, message: T) {
        // The uuid is read back from the copied event instead of reusing the generated string, so
        // the stored key is whatever the processor put in the message.
        val event = processor.copyWithUuid(message, UUID.randomUUID().toString())
        val uuid = processor.getUuidsFromList(listOf(event)).single()
        val data = processor.encode(event)
        val type = processor.getRecordType()
        // The size field is the encoded byte count, so a 20-byte message stores 20 in both the
        // data length and the size.
        repository.insertRecord(LogRecord(uuid, data, processor.getEventTimestamp(event), data.size.toLong()), type)
        println("stored $type $uuid: ${data.size} bytes, ${repository.getTotalBytes(type, -1)} bytes in its table")

        // The uuids come from a listing of the whole table, not just the record inserted above, so
        // any other record in that table is also read and deleted.
        val stored = repository.getAllRecordMetadataOrderedByTimestamp(type).map { it.uuid }
        repository.getRecords(stored, type).forEach { println("read   $type: ${processor.decode(it.data)}") }

        repository.deleteRecordsByUuids(stored, type)
        // The table is listed again after the delete, so the count left is 0 when every listed
        // uuid was removed.
        println("deleted $type ${stored.size} record(s), ${repository.getAllRecordMetadataOrderedByTimestamp(type).size} left")
    }

    roundTrip(LogEventProcessor(clock), LogEvent(instant = Instant(millis = clock.currentTimeMillis()), message = "card read"))
    roundTrip(ProxyEventPbProcessor(clock), ProxyEventPb(name = "reader.connected"))
    roundTrip(ProxySpanPbProcessor(clock), ProxySpanPb(trace = Trace(name = "payment", start_time_ms = clock.currentTimeMillis())))
    roundTrip(ObservabilityDataProcessor(clock), ObservabilityData(metadata = Metadata(client_timestamp_ms = clock.currentTimeMillis())))
    scope.cancel()
}
