package com.epages.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each new thread after the pool, followed by its number: pool-1, pool-2 and so on.
 */
final class EPThreadFactory implements ThreadFactory {

    private final String poolName;

    /**
     * incrementAndGet on a counter starting at 0 makes the first thread number 1. Concurrent calls
     * still get distinct numbers.
     */
    private final AtomicInteger threadNumber = new AtomicInteger();

    EPThreadFactory(final String poolName) {
        this.poolName = poolName;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(runnable, this.poolName + "-" + this.threadNumber.incrementAndGet());
    }
}
