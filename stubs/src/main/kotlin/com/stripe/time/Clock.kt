// Stand-in for the SDK's time module (com.stripe.time), which can't be had here: the system clocks.
package com.stripe.time

open class Clock {
    /** Wall-clock time, for timestamps. */
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Monotonic time, for durations. */
    open fun elapsedTimeMillis(): Long = System.nanoTime() / 1_000_000
}
