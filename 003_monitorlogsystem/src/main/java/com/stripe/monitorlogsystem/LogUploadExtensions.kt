/*
 * Collapses an RPC response into an upload result: both error kinds count as failure, and only
 * Success counts as success.
 */
package com.stripe.monitorlogsystem

import com.stripe.crpcclient.CrpcResponse

internal fun CrpcResponse<*>.toLogUploadResult() =
  when (this) {
    is CrpcResponse.ApplicationError -> MonitorLogUploadResult.FAILURE
    is CrpcResponse.RpcError -> MonitorLogUploadResult.FAILURE
    is CrpcResponse.Success -> MonitorLogUploadResult.SUCCESS
  }
