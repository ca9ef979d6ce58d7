// Stand-in for the SDK's cRPC client (com.stripe.crpcclient), which can't be had here: the answer of
// one RPC.
package com.stripe.crpcclient

sealed class CrpcResponse<out T> {
    data class Success<T>(val response: T) : CrpcResponse<T>()

    /** The server took the call and refused it. */
    data class ApplicationError(val message: String) : CrpcResponse<Nothing>()

    /** The call did not reach the server or got no answer. */
    data class RpcError(val cause: Throwable) : CrpcResponse<Nothing>()
}
