/*
 * Returns MonotonicFrameClock.Key, the coroutine-context key for frame clocks; the clock argument
 * is ignored, so every call yields the same key.
 */
package com.elrolix.guard;

import androidx.compose.runtime.MonotonicFrameClock;

import kotlin.coroutines.CoroutineContext;

public abstract class ClockKeys {
    static {
        // Reads the key once when the class loads; the local value is discarded.
        MonotonicFrameClock.Key key = MonotonicFrameClock.Key;
    }

    public static CoroutineContext.Key<MonotonicFrameClock> keyForClock(MonotonicFrameClock monotonicFrameClock) {
        return MonotonicFrameClock.Key;
    }

    public static CoroutineContext.Key<MonotonicFrameClock> getKey(MonotonicFrameClock monotonicFrameClock) {
        return keyForClock(monotonicFrameClock);
    }
}
