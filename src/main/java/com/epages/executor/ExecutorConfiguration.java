/*
 * Executor settings read by EPJExecutorImpl at construction and by ExecutorReloadableConfiguration
 * on refresh; the work queue size is only compared there, not applied to the pool.
 */
package com.epages.executor;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

interface ExecutorConfiguration {
    int getCorePoolSize();
    int getMaximumPoolSize();
    long getKeepAliveTime();
    TimeUnit getKeepAliveTimeUnit();
    int getWorkQueueSize();
    ThreadFactory getThreadFactory();
    RejectedExecutionHandler getRejectedExecutionHandler();
    boolean isAllowCoreThreadTimeOut();
    int getAwaitTerminationInMillis();
}
