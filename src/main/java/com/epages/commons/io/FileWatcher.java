package com.epages.commons.io;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches a folder and calls every added {@link RefreshListener} when a file in it is created or
 * changed.
 */
public final class FileWatcher {

    private static final Logger log = LoggerFactory.getLogger(FileWatcher.class);

    private final Path folder;

    /**
     * Copy-on-write, so a listener added while the watch thread loops causes no
     * ConcurrentModificationException.
     */
    private final List<RefreshListener> listeners = new CopyOnWriteArrayList<>();

    public FileWatcher(final Path folder) {
        this.folder = folder;
    }

    public void addListener(final RefreshListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Starts watching the folder in a daemon thread.
     *
     * @throws IOException if the folder cannot be watched
     */
    public void start() throws IOException {
        final WatchService service = this.folder.getFileSystem().newWatchService();
        // Only the folder itself is watched, not subfolders. Deletions are not reported.
        this.folder.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        final Thread thread = new Thread(() -> watch(service), "FileWatcher " + this.folder);
        // A daemon thread, so it never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private void watch(final WatchService service) {
        try {
            while (true) {
                final WatchKey key = service.take();
                // lets a save that truncates, then writes, finish before the listeners read the file
                Thread.sleep(100);
                // Events are drained and discarded. All listeners are called once per wake-up,
                // whichever file changed and however many did.
                key.pollEvents();
                for (final RefreshListener listener : this.listeners) {
                    try {
                        listener.refresh();
                    } catch (final RuntimeException e) {
                        // one failing listener keeps neither the others nor later changes from being seen
                        log.error("cannot refresh {}", listener, e);
                    }
                }
                // Without a reset the key never signals again, and later changes would go unseen.
                key.reset();
            }
        } catch (final InterruptedException e) {
            // Keeps the interrupt flag for the caller and ends the loop and the thread.
            Thread.currentThread().interrupt();
        }
    }
}
