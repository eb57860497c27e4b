package com.epages.commons.io;

/**
 * Told by a {@link FileWatcher} that a watched file has changed.
 */
public interface RefreshListener {
    /**
     * Runs on the watcher's thread. A RuntimeException is logged and the remaining listeners still
     * run.
     */
    void refresh();
}
