/*
 * Plain JAXB bean with a no-argument constructor and getter and setter pairs, so Jersey can write
 * it as JSON or as XML under the root element executorStats. The setters check nothing, so the
 * figures are only as consistent as the code that fills them in.
 */
package com.epages.executor;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Snapshot of the executor's pool statistics, written as JSON or XML.
 */
@XmlRootElement
public final class ExecutorStats {

    /**
     * The test expects this to rise by at least two after two tasks are run.
     */
    private long taskCount;
    private long completedTaskCount;
    private int activeThreads;
    /**
     * After the application stops, the test expects 0 here even while a scheduled task was still
     * pending.
     */
    private int queueSize;
    /**
     * The test expects this to follow Task.corePoolSize once conf/executor.conf is saved with a
     * new value.
     */
    private int corePoolSize;
    private int poolSize;
    private int largestPoolSize;

    public long getTaskCount() {
        return this.taskCount;
    }

    public void setTaskCount(final long taskCount) {
        this.taskCount = taskCount;
    }

    public long getCompletedTaskCount() {
        return this.completedTaskCount;
    }

    public void setCompletedTaskCount(final long completedTaskCount) {
        this.completedTaskCount = completedTaskCount;
    }

    public int getActiveThreads() {
        return this.activeThreads;
    }

    public void setActiveThreads(final int activeThreads) {
        this.activeThreads = activeThreads;
    }

    public int getQueueSize() {
        return this.queueSize;
    }

    public void setQueueSize(final int queueSize) {
        this.queueSize = queueSize;
    }

    public int getCorePoolSize() {
        return this.corePoolSize;
    }

    public void setCorePoolSize(final int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public int getPoolSize() {
        return this.poolSize;
    }

    public void setPoolSize(final int poolSize) {
        this.poolSize = poolSize;
    }

    public int getLargestPoolSize() {
        return this.largestPoolSize;
    }

    public void setLargestPoolSize(final int largestPoolSize) {
        this.largestPoolSize = largestPoolSize;
    }
}
