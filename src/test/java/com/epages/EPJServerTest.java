/*
 * Starts one server on a free port for the whole class and checks it over HTTP and through its
 * injector. Some tests rewrite the real conf/executor.conf and restore it afterwards, so they
 * depend on the working folder and on the shared server's watcher. The stop test builds its own
 * server, so stopping it leaves the shared one running.
 */
package com.epages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.epages.executor.EPJExecutor;
import com.google.inject.CreationException;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.LifeCycle;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class EPJServerTest {

    private static final Path CONF = Paths.get("conf/executor.conf");

    private static EPJServer running;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes Jetty choose a free port; get reads it back from the connector.
        running = new EPJServer(0);
        running.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        running.server.stop();
    }

    private static EPJExecutor executor(final EPJServer epjServer) {
        return epjServer.injector.getInstance(EPJExecutor.class);
    }

    private static String get(final String accept) throws Exception {
        // Needed because port 0 was requested; only the bound connector knows the real port.
        final int port = ((ServerConnector) running.server.getConnectors()[0]).getLocalPort();
        final HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/executor")
                .openConnection();
        connection.setRequestProperty("Accept", accept);
        // Checking the status first gives a clear failure instead of an IOException from
        // getInputStream.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void servesStatisticsAsJsonAndXml() throws Exception {
        // The regex requires the JSON to begin with taskCount and end with largestPoolSize.
        assertTrue(get("application/json").matches("\\{\"taskCount\":\\d+,.*\"largestPoolSize\":\\d+}"));
        assertTrue(get("application/xml").matches(".*<executorStats>.*<corePoolSize>\\d+</corePoolSize>.*"));
    }

    @Test
    public void runsSubmittedAndScheduledTasksOnTaskPool() throws Exception {
        final EPJExecutor executor = executor(running);
        final long before = executor.getServiceStats().getTaskCount();
        // Each task returns its own thread name, which shows which pool ran it.
        final Future<String> submitted = executor.submit(() -> Thread.currentThread().getName());
        final Future<String> scheduled = executor.schedule(() -> Thread.currentThread().getName(), 50,
                TimeUnit.MILLISECONDS);
        // EPThreadFactory names threads pool-1, pool-2 and so on, so the prefix identifies the
        // task pool.
        assertTrue(submitted.get(5, TimeUnit.SECONDS).startsWith("EpTaskPool-"));
        assertTrue(scheduled.get(5, TimeUnit.SECONDS).startsWith("EpTaskPool-"));
        // Uses >= because other work may add to the count at the same time.
        assertTrue(executor.getServiceStats().getTaskCount() >= before + 2);
    }

    /**
     * Saves conf/executor.conf with regex replaced, runs the check, then restores the file.
     */
    private static void withConf(final String regex, final String replacement, final ThrowingRunnable check)
            throws Throwable {
        final byte[] original = Files.readAllBytes(CONF);
        try {
            // If the regex matches nothing, the file is written back unchanged and the check runs
            // against the old settings.
            Files.write(CONF, new String(original, StandardCharsets.UTF_8).replaceAll(regex, replacement)
                    .getBytes(StandardCharsets.UTF_8));
            check.run();
        } finally {
            // Runs even when the check throws, so later tests see the original file.
            Files.write(CONF, original);
        }
    }

    @Test
    public void appliesSavedCorePoolSize() throws Throwable {
        withConf("Task.corePoolSize=\\d+", "Task.corePoolSize=8", () -> {
            // The change arrives on the watcher thread after its 100 ms pause, so this polls every
            // 50 ms for up to 10 s, about 200 tries.
            final long end = System.currentTimeMillis() + 10_000;
            while (executor(running).getServiceStats().getCorePoolSize() != 8 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(8, executor(running).getServiceStats().getCorePoolSize());
        });
    }

    @Test
    public void startFailsWithoutTaskKey() throws Throwable {
        // Deleting the key makes construction fail with CreationException, because the production
        // stage builds the singletons while the injector is created.
        withConf("Task.awaitTerminationInMillis=\\d+", "",
                () -> assertThrows(CreationException.class, () -> new EPJServer(0)));
    }

    @Test
    public void applicationStopStopsExecutor() throws Exception {
        final EPJServer epjServer = new EPJServer(0);
        epjServer.start();
        final EPJExecutor executor = executor(epjServer);
        // Due in an hour, so it is still pending when the server stops.
        final Future<?> notDue = executor.schedule(() -> { }, 1, TimeUnit.HOURS);

        epjServer.server.stop();

        assertFalse(notDue.isDone());
        // The pending task is removed from the queue without running.
        assertEquals(0, executor.getServiceStats().getQueueSize());
        assertThrows(RejectedExecutionException.class, () -> executor.submit(() -> { }));
        assertTrue(epjServer.injector.getInstance(Key.get(LifeCycle.class, Names.named("executor"))).isStopped());
    }
}
