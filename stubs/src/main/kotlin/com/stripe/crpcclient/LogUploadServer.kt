// Stand-in for the log server that batched logs are uploaded to over cRPC, which can't be had here:
// it keeps every batch it takes, per endpoint, in memory and answers with the number of records taken.
package com.stripe.crpcclient

import java.io.IOException

class LogUploadServer {
    val received = mutableMapOf<String, MutableList<ByteArray>>()

    /** While false, calls fail as a server that can't be reached. */
    var reachable = true

    fun upload(endpoint: String, records: List<ByteArray>): CrpcResponse<Int> = when {
        !reachable -> CrpcResponse.RpcError(IOException("log server unreachable"))
        records.isEmpty() -> CrpcResponse.ApplicationError("empty batch")
        else -> {
            received.getOrPut(endpoint) { mutableListOf() } += records
            CrpcResponse.Success(records.size)
        }
    }
}
