/*
 * Records the health of the logging pipeline itself: callers report dropped logs, disk usage and
 * upload outcomes, and MonitorLogEventFactory turns each report into observability data. Some
 * reports also get a proxy span trace, and both are stored through MonitorLogRepository stamped
 * with the wall-clock time. The reporting methods launch on the injected coroutine scope, so
 * callers never wait on storage, and every persist step checks the feature flag first, so nothing
 * is written while the system is disabled. Construction starts a loop on the same scope that hands
 * stored logs to the dispatcher while enabled and online. Upload timing spans two calls:
 * onLogUploadStart captures a start time in a PendingMonitorLogUpload, and onLogUploadComplete
 * must later get that same object to compute the duration.
 */
package com.stripe.monitorlogsystem

import com.stripe.loggingmodels.Outcome
import com.stripe.network.IsNetworkAvailableProvider
import com.stripe.proto.terminal.clientlogger.pub.api.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData
import com.stripe.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * logDispatcher is a plain constructor parameter, not a property, so only the init loop below can
 * reach it.
 */
internal class DefaultMonitorLogSystem(
  private val coroutineScope: CoroutineScope,
  private val monitorLogEventRepository: MonitorLogRepository,
  private val clock: Clock,
  private val monitorLogSystemFeatureFlagRepository: MonitorLogSystemFeatureFlagRepository,
  private val logSystemEventFactory: MonitorLogEventFactory,
  private val isNetworkAvailableProvider: IsNetworkAvailableProvider,
  logDispatcher: MonitorLogDispatcher
) : MonitorLogSystem {

  companion object {
    /**
     * 10 * 60 * 1000 = 600,000 ms, ten minutes between passes; the delay comes after each pass, so
     * the first check runs right at construction.
     */
    private const val UPLOAD_INTERVAL_MS = 10 * 60 * 1000L
  }

  init {
    // Periodically prune and upload monitor logs while enabled and online.
    coroutineScope.launch {
      // The loop ends when the scope is cancelled, either through isActive or through delay
      // throwing on cancellation.
      while (isActive) {
        // Both conditions are read again on every pass, so a disabled flag or a lost network skips
        // that cycle without stopping the loop.
        if (monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled() &&
          isNetworkAvailableProvider.isNetworkAvailable()
        ) {
          logDispatcher.pruneAndUploadLogs()
        }
        delay(UPLOAD_INTERVAL_MS)
      }
    }
  }

  /**
   * The four drop callbacks share this method and differ only in the DroppedLogCount they pass. It
   * writes two records: an event without the error message and a trace that carries it.
   */
  private fun persistDroppedLogEvents(
    loggingFramework: LoggingFramework,
    dropReason: DropReason,
    protobufType: ProtobufType,
    errorMessage: String,
    droppedLogCount: DroppedLogCount
  ) {
    if (!monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled()) {
      return
    }

    // One timestamp read serves as both the records' server time and the repository insert time,
    // so the two records match.
    val now = clock.currentTimeMillis()

    val observability = logSystemEventFactory
      .createDroppedLogEvent(
        loggingFramework = loggingFramework,
        dropReason = dropReason,
        protobufType = protobufType,
        droppedLogCount = droppedLogCount,
        serverTime = now
      )
    monitorLogEventRepository.insertObservabilityData(observability, now)

    val trace = logSystemEventFactory
      .createDroppedLogTrace(
        loggingFramework = loggingFramework,
        dropReason = dropReason,
        protobufType = protobufType,
        droppedLogCount = droppedLogCount,
        serverTime = now,
        errorMessage = errorMessage
      )

    monitorLogEventRepository.insertProxySpanPb(trace, now)
  }

  override fun onException(
    loggingFramework: LoggingFramework,
    dropReason: DropReason,
    protobufType: ProtobufType,
    errorMessage: String
  ) {
    coroutineScope.launch {
      persistDroppedLogEvents(
        loggingFramework = loggingFramework,
        dropReason = dropReason,
        protobufType = protobufType,
        errorMessage = errorMessage,
        droppedLogCount = DroppedLogCount.ON_EXCEPTION
      )
    }
  }

  override fun onDroppedLog(
    loggingFramework: LoggingFramework,
    dropReason: DropReason,
    protobufType: ProtobufType,
    errorMessage: String
  ) {
    coroutineScope.launch {
      persistDroppedLogEvents(
        loggingFramework = loggingFramework,
        dropReason = dropReason,
        protobufType = protobufType,
        errorMessage = errorMessage,
        droppedLogCount = DroppedLogCount.SINGLE
      )
    }
  }

  override fun onDroppedLogBatch(
    loggingFramework: LoggingFramework,
    dropReason: DropReason,
    protobufType: ProtobufType,
    errorMessage: String
  ) {
    coroutineScope.launch {
      persistDroppedLogEvents(
        loggingFramework = loggingFramework,
        dropReason = dropReason,
        protobufType = protobufType,
        errorMessage = errorMessage,
        droppedLogCount = DroppedLogCount.BATCH
      )
    }
  }

  override fun onDroppedAllLogs(
    loggingFramework: LoggingFramework,
    dropReason: DropReason,
    protobufType: ProtobufType,
    errorMessage: String
  ) {
    coroutineScope.launch {
      persistDroppedLogEvents(
        loggingFramework = loggingFramework,
        dropReason = dropReason,
        protobufType = protobufType,
        errorMessage = errorMessage,
        droppedLogCount = DroppedLogCount.ALL
      )
    }
  }

  override fun reportSizeOnDisk(
    loggingFramework: LoggingFramework,
    protobufType: ProtobufType,
    sizeOnDiskInBytes: Long
  ) {
    coroutineScope.launch {
      persistSizeOnDiskEvent(loggingFramework, protobufType, sizeOnDiskInBytes)
    }
  }

  private fun persistSizeOnDiskEvent(
    loggingFramework: LoggingFramework,
    protobufType: ProtobufType,
    sizeOnDiskInBytes: Long
  ) {
    if (!monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled()) {
      return
    }


    // Bytes are reduced to a bracket for the counter event; only the trace keeps the exact byte
    // count.
    val storageBrackets = SizeOnDisk.fromBytes(sizeOnDiskInBytes)

    val now = clock.currentTimeMillis()

    val observability = logSystemEventFactory
      .createDiskUsageCounterEvent(
        loggingFramework = loggingFramework,
        protobufType = protobufType,
        sizeOnDisk = storageBrackets,
        serverTimeMs = clock.currentTimeMillis()
      )

    monitorLogEventRepository.insertObservabilityData(observability, now)

    // Only the largest bracket adds a trace, so smaller sizes produce the counter event alone.
    if (storageBrackets == SizeOnDisk.OVER_THIRTY_TWO_MB) {
      val trace = logSystemEventFactory
        .createDiskUsageTrace(
          loggingFramework = loggingFramework,
          protobufType = protobufType,
          sizeOnDisk = storageBrackets,
          sizeOnDiskInBytes = sizeOnDiskInBytes,
          serverTime = clock.currentTimeMillis()
        )

      monitorLogEventRepository.insertProxySpanPb(trace, now)
    }
  }

  override fun onLogUploadStart(
    loggingFramework: LoggingFramework,
    protobufType: ProtobufType,
    batchedLogRpcEndpoint: BatchedLogRpcEndpoint,
    batchedLogUploadSize: BatchedLogUploadSize
  ): PendingMonitorLogUpload {
    // There is no flag check or launch here, so a start object is always returned; the flag is
    // checked only on completion.
    return PendingMonitorLogUpload(
      loggingFramework = loggingFramework,
      protobufType = protobufType,
      batchedLogRpcEndpoint = batchedLogRpcEndpoint,
      batchedLogUploadSize = batchedLogUploadSize,
      startTimeMs = clock.elapsedTimeMillis()
    )
  }

  override fun onLogUploadComplete(
    outcome: Outcome,
    pendingLogUpload: PendingMonitorLogUpload
  ) {
    // The end time is read inside the launched coroutine, so any wait before it runs is counted in
    // durationMs.
    coroutineScope.launch {
      persistLogUploadEvent(
        outcome = outcome,
        pendingLogUpload = pendingLogUpload
      )
    }
  }

  private fun persistLogUploadEvent(
    outcome: Outcome,
    pendingLogUpload: PendingMonitorLogUpload
  ) {
    if (!monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled()) {
      return
    }
    val now = clock.currentTimeMillis()
    // For example, a start at elapsed 5,000 and a read at 5,750 give a durationMs of 750, while
    // now still stamps the record with wall-clock time.
    val durationMs = clock.elapsedTimeMillis() - pendingLogUpload.startTimeMs

    val observability = logSystemEventFactory
      .createLogUploadEvent(
        outcome = outcome,
        pendingLogUpload = pendingLogUpload,
        durationMs = durationMs,
        serverTime = now
      )

    monitorLogEventRepository.insertObservabilityData(observability, now)
  }
}
