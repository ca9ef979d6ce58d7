package com.stripe.monitorlogsystem

enum class LoggingFramework { SQLITE }

enum class ProtobufType { LOG_EVENT, OBSERVABILITY_DATA, PROXY_EVENT, PROXY_SPAN }

enum class DropReason { CORRUPT_FILE, SQLITE_EXCEPTION, GENERIC_EXCEPTION, GENERIC_ERROR }

/** How many logs one drop report stands for. */
enum class DroppedLogCount { ON_EXCEPTION, SINGLE, BATCH, ALL }

enum class MonitorLogUploadResult { SUCCESS, FAILURE }

/** The upload call that a batch went through. */
enum class BatchedLogRpcEndpoint { LOG_EVENTS, PROXY_EVENTS, PROXY_SPANS, OBSERVABILITY_DATA }

/** The number of records in an uploaded batch, bucketed. */
enum class BatchedLogUploadSize { SINGLE, UP_TO_TEN, UP_TO_HUNDRED, OVER_HUNDRED }

/** Storage used on disk, bucketed for metrics. */
enum class SizeOnDisk(private val upperBoundBytes: Long) {
    UP_TO_ONE_MB(MB),
    ONE_TO_FOUR_MB(4 * MB),
    FOUR_TO_EIGHT_MB(8 * MB),
    EIGHT_TO_SIXTEEN_MB(16 * MB),
    SIXTEEN_TO_THIRTY_TWO_MB(32 * MB),
    OVER_THIRTY_TWO_MB(Long.MAX_VALUE);

    companion object {
        fun fromBytes(bytes: Long): SizeOnDisk = entries.first { bytes <= it.upperBoundBytes }
    }
}

private const val MB = 1024L * 1024L
