// Stand-in for the SDK's network module (com.stripe.network), which can't be had here: the JVM has
// no connectivity service, so the answer is whether any network interface other than loopback is up.
package com.stripe.network

import java.net.NetworkInterface

open class IsNetworkAvailableProvider {
    open fun isNetworkAvailable(): Boolean =
        NetworkInterface.getNetworkInterfaces().toList().any { it.isUp && !it.isLoopback }
}
