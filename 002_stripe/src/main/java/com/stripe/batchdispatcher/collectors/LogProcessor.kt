package com.stripe.batchdispatcher.collectors

import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.loggingmodels.DecodeResult
import com.stripe.monitorlogsystem.ProtobufType

/**
 * Turns one kind of log message into stored bytes and back, and names the table and protobuf type
 * that it belongs to.
 */
interface LogProcessor<T> {
    fun copyWithUuid(logEvent: T, uuid: String): T
    fun encode(logEvent: T): ByteArray
    fun getEventTimestamp(logEvent: T): Long
    fun decode(byteArray: ByteArray): DecodeResult<T>
    fun getUuidsFromList(logEvent: List<T>): List<String>
    fun getRecordType(): LogRecordType
    fun getProtobufType(): ProtobufType
}
