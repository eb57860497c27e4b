/*
 * Runs scheduled tasks on a thread pool sized from ExecutorConfiguration and ties its shutdown to
 * the application life cycle. The constructor registers this executor as a listener on the
 * injected application life cycle. When that life cycle starts stopping, lifeCycleStopping stops
 * an inner EPJLifeCycle delegate, whose doStop calls shutdownNow, logs the dropped tasks and waits
 * up to the configured milliseconds for running tasks. Every LifeCycle query and listener call on
 * this object is forwarded to that delegate, so callers see the delegate's state. setCorePoolSize
 * keeps the maximum pool size equal to the core size.
 */
package com.epages.executor;

import com.epages.commons.lifecycle.Coordinator;
import com.epages.commons.lifecycle.EPJLifeCycle;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.jetty.util.component.LifeCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled task executor whose life cycle follows the application life cycle.
 */
final class EPJExecutorImpl extends ScheduledThreadPoolExecutor implements EPJExecutor, LifeCycle.Listener {

    private static final Logger log = LoggerFactory.getLogger(EPJExecutorImpl.class);

    /**
     * Holds the life cycle state; its doStop is where the pool is actually shut down.
     */
    private final EPJLifeCycle lifeCycleDelegate;

    /**
     * Upper bound on how long doStop waits for running tasks after shutdownNow.
     */
    private final int awaitTerminationInMillis;

    /**
     * {@link EPJExecutorImpl} with most of the configurable value. Registers
     * itself as listener of the application life cycle so that it is stopped
     * together with the application.
     *
     * @param config config bean for the executor values and the await termination
     * @param applicationLifeCycle main application life cycle
     */
    @Inject
    public EPJExecutorImpl(final ExecutorConfiguration config, @Coordinator final LifeCycle applicationLifeCycle) {
        // No queue capacity is passed, so tasks go to the delay queue of
        // ScheduledThreadPoolExecutor; with AbortPolicy, rejected submissions, such as those after
        // shutdown, throw RejectedExecutionException.
        super(config.getCorePoolSize(), config.getThreadFactory(), config.getRejectedExecutionHandler());
        this.setKeepAliveTime(config.getKeepAliveTime(), config.getKeepAliveTimeUnit());
        // Configuration returns the core size here, so maximum and core start equal;
        // setMaximumPoolSize would throw IllegalArgumentException if it were below the core size.
        this.setMaximumPoolSize(config.getMaximumPoolSize());
        this.allowCoreThreadTimeOut(config.isAllowCoreThreadTimeOut());
        // Delayed tasks still queued at shutdown are cancelled instead of being run.
        this.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        this.awaitTerminationInMillis = config.getAwaitTerminationInMillis();

        // stop this executor when the application stops
        applicationLifeCycle.addLifeCycleListener(this);

        // Anonymous subclass so that stopping the delegate shuts down the enclosing pool, reached
        // through EPJExecutorImpl.this.
        this.lifeCycleDelegate = new EPJLifeCycle() {
            @Override
            protected void doStop() throws Exception {
                // The base stop logic runs before the pool is shut down.
                super.doStop();
                // stops only the threads, queued task not processed are
                // returned in a list.
                final List<Runnable> runnables = EPJExecutorImpl.this.shutdownNow();
                // The dropped tasks are only iterated when debug logging is on.
                if (log.isDebugEnabled()) {
                    log.debug("closing task executor...");
                    if (!runnables.isEmpty()) {
                        for (final Runnable runnable : runnables) {
                            log.debug("unscheduled task {}", runnable);
                        }
                    }
                }
                // Example: two queued scheduled tasks give "closed task executor (2 unscheduled
                // task(s))".
                log.info("closed task executor ({} unscheduled task(s))", runnables.size());
                // Wait for any running tasks to finish
                if (!EPJExecutorImpl.this.awaitTermination(EPJExecutorImpl.this.awaitTerminationInMillis,
                        TimeUnit.MILLISECONDS)) {
                    // Reached when the wait times out; doStop still returns normally while those
                    // tasks keep running.
                    log.warn("could not stop every tasks running...");
                }
            }
        };
    }

    @Override
    public ExecutorStats getServiceStats() {
        // A new snapshot on every call; the values are read one after another while tasks run, so
        // they may not agree exactly with each other.
        final ExecutorStats stats = new ExecutorStats();

        stats.setTaskCount(getTaskCount());
        stats.setCompletedTaskCount(getCompletedTaskCount());
        stats.setActiveThreads(getActiveCount());
        // Counts tasks waiting in the delay queue, including periodic tasks waiting for their next
        // run.
        stats.setQueueSize(getQueue().size());
        stats.setCorePoolSize(getCorePoolSize());
        stats.setPoolSize(getPoolSize());
        stats.setLargestPoolSize(getLargestPoolSize());

        return stats;
    }

    /**
     * The maximum follows the core size; it is raised first, since a core size above the maximum is
     * refused.
     */
    @Override
    public void setCorePoolSize(final int corePoolSize) {
        // Example: shrinking from 8 to 2 keeps the maximum at 8, sets the core to 2, then drops
        // the maximum to 2; growing from 4 to 8 raises the maximum to 8 first. A core size of zero
        // makes the last call throw IllegalArgumentException, with the core already set to zero.
        this.setMaximumPoolSize(Math.max(corePoolSize, this.getMaximumPoolSize()));
        super.setCorePoolSize(corePoolSize);
        this.setMaximumPoolSize(corePoolSize);
    }

    // ////////////////////////////////////////////////////////////////////////////
    //
    // JETTY LIFECYCLE
    //
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public void lifeCycleStopped(final LifeCycle event) {
        // These notifications are passed to the delegate unchanged; only the stopping event does
        // work.
        this.lifeCycleDelegate.lifeCycleStopped(event);
    }

    @Override
    public void lifeCycleStarting(final LifeCycle event) {
        this.lifeCycleDelegate.lifeCycleStarting(event);
    }

    @Override
    public void lifeCycleStarted(final LifeCycle event) {
        this.lifeCycleDelegate.lifeCycleStarted(event);
    }

    @Override
    public void lifeCycleFailure(final LifeCycle event, final Throwable cause) {
        this.lifeCycleDelegate.lifeCycleFailure(event, cause);
    }

    @Override
    public void lifeCycleStopping(final LifeCycle event) {
        // The pool is shut down while the application is stopping, before it reports stopped.
        try {
            this.lifeCycleDelegate.stop();
        } catch (final Exception e) {
            // Exceptions from the delegate are logged and swallowed so the application's own stop
            // goes on.
            log.error("cannot stop executor, terminating anyway", e);
        }
    }

    @Override
    public void start() throws Exception {
        // Only the delegate's state changes; the pool accepts tasks from construction on, whether
        // or not start is called.
        this.lifeCycleDelegate.start();

    }

    @Override
    public void stop() throws Exception {
        // Same path as lifeCycleStopping, but exceptions from doStop propagate to the caller.
        this.lifeCycleDelegate.stop();
    }

    @Override
    public boolean isRunning() {
        return this.lifeCycleDelegate.isRunning();
    }

    @Override
    public boolean isStarted() {
        return this.lifeCycleDelegate.isStarted();
    }

    @Override
    public boolean isStarting() {
        return this.lifeCycleDelegate.isStarting();
    }

    @Override
    public boolean isStopping() {
        return this.lifeCycleDelegate.isStopping();
    }

    @Override
    public boolean isStopped() {
        return this.lifeCycleDelegate.isStopped();
    }

    @Override
    public boolean isFailed() {
        return this.lifeCycleDelegate.isFailed();
    }

    @Override
    public void addLifeCycleListener(final LifeCycle.Listener listener) {
        // Listeners observe the delegate's transitions, which include the pool shutdown in doStop.
        this.lifeCycleDelegate.addLifeCycleListener(listener);
    }

    @Override
    public void removeLifeCycleListener(final LifeCycle.Listener listener) {
        this.lifeCycleDelegate.removeLifeCycleListener(listener);
    }
}
