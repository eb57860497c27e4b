/*
 * Applies configuration reloads to the running executor. On each refresh from the file watcher it
 * compares the current core pool size with the last one applied and resizes the executor when they
 * differ; a changed work queue size is only logged as needing a restart. refresh is synchronized
 * so overlapping refreshes cannot apply or record sizes out of order.
 */
package com.epages.executor;

import com.epages.commons.io.FileWatcher;
import com.epages.commons.io.RefreshListener;
import com.epages.configuration.file.ConfigWatcher;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
final class ExecutorReloadableConfiguration implements RefreshListener {

    private static final Logger log = LoggerFactory.getLogger(ExecutorReloadableConfiguration.class);

    private final ExecutorConfiguration config;
    private final EPJExecutor executor;

    /**
     * Last core size applied; it is stored only after setCorePoolSize returns, so a throwing call
     * leaves it unchanged and the next refresh tries again.
     */
    private int previousCorePoolSize;
    /**
     * Never updated, so every refresh after a queue size change logs the warning again.
     */
    private final int previousWorkQueueSize;

    @Inject
    public ExecutorReloadableConfiguration(final EPJExecutor executor, final ExecutorConfiguration config,
            final @ConfigWatcher FileWatcher watcher) {
        this.executor = executor;

        this.previousCorePoolSize = config.getCorePoolSize();
        this.previousWorkQueueSize = config.getWorkQueueSize();

        this.config = config;

        // Registering last in the constructor publishes this to the watcher once every field is
        // set.
        watcher.addListener(this);
    }

    @Override
    public synchronized void refresh() {
        // Example: previous 4, configuration now 8: logs 4 to 8, resizes to 8 and stores 8; a
        // later refresh still reading 8 does nothing.
        if (this.previousCorePoolSize != config.getCorePoolSize()) {
            log.info("executor core pool size value changed from {} to {}", this.previousCorePoolSize,
                    config.getCorePoolSize());
            executor.setCorePoolSize(config.getCorePoolSize());

            this.previousCorePoolSize = config.getCorePoolSize();
        }

        if (this.previousWorkQueueSize != config.getWorkQueueSize()) {
            log.warn("changed Tasks work queue size from {} to {}. Application needs to be restarted",
                    this.previousWorkQueueSize, config.getWorkQueueSize());
        }
    }
}
