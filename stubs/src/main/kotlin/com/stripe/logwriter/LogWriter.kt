// Stand-in for the SDK's log writer (com.stripe.logwriter), which can't be had here: writes to stderr.
package com.stripe.logwriter

open class LogWriter {
    open fun i(tag: String, message: String) {
        System.err.println("I/$tag: $message")
    }

    open fun e(tag: String, message: String, throwable: Throwable? = null) {
        System.err.println("E/$tag: $message" + (throwable?.let { " ($it)" } ?: ""))
    }
}
