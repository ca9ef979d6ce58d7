/*
 * Prunes and then uploads the monitor's stored records one record type at a time: metrics to the
 * observability endpoint, then traces to the span endpoint. For each type it walks the metadata
 * newest first and keeps records while their running size total stays within maxStoredBytes,
 * deleting the rest. What remains goes up in one call and is deleted only when the result maps to
 * SUCCESS, so a failed upload leaves it for the next run.
 */
package com.stripe.monitorlogsystem

import com.stripe.batchdispatcher.repository.LogRecordType
import com.stripe.batchdispatcher.repository.LogRepository
import com.stripe.crpcclient.LogUploadServer
import com.stripe.logwriter.LogWriter

/**
 * Uploads the stored monitor events, metrics and traces apart. Before each upload the oldest
 * records beyond maxStoredBytes are deleted; uploaded records are deleted once the server took them.
 */
internal class DefaultMonitorLogDispatcher(
    private val logRepository: LogRepository,
    private val logUploadServer: LogUploadServer,
    private val logWriter: LogWriter,
    private val maxStoredBytes: Long
) : MonitorLogDispatcher {

    override fun pruneAndUploadLogs() {
        pruneAndUpload(LogRecordType.OBSERVABILITY_DATA, BatchedLogRpcEndpoint.OBSERVABILITY_DATA)
        pruneAndUpload(LogRecordType.PROXY_SPAN_PB, BatchedLogRpcEndpoint.PROXY_SPANS)
    }

    private fun pruneAndUpload(recordType: LogRecordType, endpoint: BatchedLogRpcEndpoint) {
        var bytesFromNewest = 0L
        // Example with a cap of 1500 and two 1200-byte records: the sum is 1200 for the newest
        // (kept), then 2400 for the older one (pruned). A newest record larger than the cap on its
        // own is pruned too.
        val (kept, pruned) = logRepository.getAllRecordMetadataOrderedByTimestamp(recordType)
            .asReversed()
            .partition { bytesFromNewest += it.sizeBytes; bytesFromNewest <= maxStoredBytes }
        if (pruned.isNotEmpty()) {
            logRepository.deleteRecordsByUuids(pruned.map { it.uuid }, recordType)
        }
        if (kept.isEmpty()) return

        val records = logRepository.getRecords(kept.map { it.uuid }, recordType)
        val result = logUploadServer.upload(endpoint.name, records.map { it.data }).toLogUploadResult()
        logWriter.i(TAG, "Upload of ${records.size} $recordType monitor records: $result, ${pruned.size} pruned")
        if (result == MonitorLogUploadResult.SUCCESS) {
            logRepository.deleteRecordsByUuids(records.map { it.uuid }, recordType)
        }
    }

    private companion object {
        const val TAG = "MonitorLogDispatcher"
    }
}
