/*
 * Reads executor settings from a DataConfiguration under the Task.* keys on each getter call;
 * nothing is cached here, which is what lets ExecutorReloadableConfiguration see changed values.
 * The thread factory and rejection policy are fixed in code, and the maximum pool size always
 * returns the core size.
 */
package com.epages.executor;

import com.epages.configuration.IConfigurationProperty;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.configuration.DataConfiguration;

final class ExecutorConfigurationImpl implements ExecutorConfiguration {

    private final DataConfiguration config;

    /**
     * Keys looked up in the DataConfiguration; there is no key for the maximum pool size, which
     * mirrors the core size.
     */
    static enum ConfigurationProperty implements IConfigurationProperty {
        TASK_COREPOOLSIZE("Task.corePoolSize"),
        TASK_KEEPALIVETIME("Task.keepAliveTime"),
        TASK_KEEPALIVETIMEUNIT("Task.keepAliveTimeUnit"), // TimeUnit
        TASK_QUEUECAPACITY("Task.queueCapacity"),
        TASK_ALLOWCORETHREADTIMEOUT("Task.allowCoreThreadTimeOut"),
        TASK_AWAITTERMINATIONINMILLIS("Task.awaitTerminationInMillis"),
        ;

        private final String key;

        private ConfigurationProperty(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    private static final String TASK_POOLNAME_DEFAULT = "EpTaskPool";

    /**
     * Created once with the default pool name and shared by every instance of this class.
     */
    private static final ThreadFactory THREAD_FACTORY = new EPThreadFactory(TASK_POOLNAME_DEFAULT);

    @Inject
    public ExecutorConfigurationImpl(final DataConfiguration config) {
        this.config = config;
    }

    @Override
    public int getCorePoolSize() {
        // No default is given, so a missing key makes getInt throw instead of returning a value.
        return config.getInt(ConfigurationProperty.TASK_COREPOOLSIZE.getKey());
    }

    @Override
    public boolean isAllowCoreThreadTimeOut() {
        return config.getBoolean(ConfigurationProperty.TASK_ALLOWCORETHREADTIMEOUT.getKey());
    }

    @Override
    public long getKeepAliveTime() {
        return config.getLong(ConfigurationProperty.TASK_KEEPALIVETIME.getKey());
    }

    @Override
    public TimeUnit getKeepAliveTimeUnit() {
        return config.get(TimeUnit.class, ConfigurationProperty.TASK_KEEPALIVETIMEUNIT.getKey());
    }

    @Override
    public int getWorkQueueSize() {
        return config.getInt(ConfigurationProperty.TASK_QUEUECAPACITY.getKey());
    }

    @Override
    public RejectedExecutionHandler getRejectedExecutionHandler() {
        // A new AbortPolicy on each call; rejected tasks raise RejectedExecutionException.
        return new ThreadPoolExecutor.AbortPolicy();
    }

    @Override
    public ThreadFactory getThreadFactory() {
        return THREAD_FACTORY;
    }

    @Override
    public int getAwaitTerminationInMillis() {
        return config.getInt(ConfigurationProperty.TASK_AWAITTERMINATIONINMILLIS.getKey());
    }

    @Override
    public int getMaximumPoolSize() {
        // Reads the same key as getCorePoolSize, so EPJExecutorImpl's maximum never starts below
        // its core size.
        return getCorePoolSize();
    }
}
