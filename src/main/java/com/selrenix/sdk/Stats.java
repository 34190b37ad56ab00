/*
 * Tracks statistics as a singleton. It holds an atomic counter starting at zero and an atomic
 * timestamp set when the instance is created.
 */
package com.selrenix.sdk;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Stats {
    public final String resultKey = "result";
    private AtomicInteger counter;
    private AtomicLong timestamp;

    private Stats() {
        this.counter = new AtomicInteger(0);
        this.timestamp = new AtomicLong(System.currentTimeMillis());
    }

    static final class InstanceHolder {
        static Stats instance = new Stats();
    }
}
