/*
 * Scheduled executor with a Jetty life cycle, a stats snapshot and a resizable core pool.
 */
package com.epages.executor;

import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.jetty.util.component.LifeCycle;

public interface EPJExecutor extends ScheduledExecutorService, LifeCycle {
    ExecutorStats getServiceStats();

    void setCorePoolSize(int corePoolSize);
}
