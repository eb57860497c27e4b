/*
 * Builds one Guice injector from every Plugin found by ServiceLoader plus an inline module, then
 * uses it to create the REST resources that Jersey serves under the Jetty server. The inline
 * module binds the Jetty server as the @Coordinator life cycle and the conf watcher as the
 * @ConfigWatcher, and provides one DataConfiguration over the @Named("default") configuration set.
 * The constructor wires everything but starts nothing, so start() must be called afterwards.
 */
package com.epages;

import com.epages.commons.io.FileWatcher;
import com.epages.commons.lifecycle.Coordinator;
import com.epages.configuration.file.ConfigWatcher;
import com.epages.plugin.Plugin;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Stage;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.DataConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Starts the server: installs the plugins found on the class path, serves their REST resources on
 * Jetty and watches conf/ for changed settings. The port is 8080 unless given as first argument.
 */
public final class EPJServer {

    final Server server;

    /**
     * The path is relative to the working folder, so the program must run from the folder that
     * holds conf/.
     */
    final FileWatcher watcher = new FileWatcher(Paths.get("conf"));

    final Injector injector;

    EPJServer(final int port) {
        this.server = new Server(port);
        final List<Module> modules = new ArrayList<>();
        // Modules are installed in the order ServiceLoader finds them; two plugins binding the
        // same key make createInjector fail.
        ServiceLoader.load(Plugin.class).forEach(modules::add);
        modules.add(new AbstractModule() {
            @Override
            protected void configure() {
                // Lets other components look up the Jetty server as the life cycle to follow.
                bind(LifeCycle.class).annotatedWith(Coordinator.class).toInstance(EPJServer.this.server);
                bind(FileWatcher.class).annotatedWith(ConfigWatcher.class).toInstance(EPJServer.this.watcher);
            }

            @Provides
            @Singleton
            DataConfiguration dataConfiguration(@Named("default") final Set<Configuration> configurations) {
                // CompositeConfiguration answers a key from the first configuration in the set's
                // iteration order that holds it.
                return new DataConfiguration(new CompositeConfiguration(configurations));
            }
        });
        // production stage creates the singletons now, so the executor and its listeners are registered
        this.injector = Guice.createInjector(Stage.PRODUCTION, modules);

        final ResourceConfig resources = new ResourceConfig();
        // A plugin must bind this @Named("resource") set, or getInstance throws; each class is
        // built by the injector so its own injections are filled before Jersey gets the instance.
        for (final Class<?> resource : this.injector.getInstance(
                Key.get(new TypeLiteral<Set<Class<?>>>() {
                }, Names.named("resource")))) {
            resources.register(this.injector.getInstance(resource));
        }
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(resources)), "/*");
        this.server.setHandler(context);
        // A JVM shutdown hook stops the server, and with it whatever follows its life cycle.
        this.server.setStopAtShutdown(true);
    }

    void start() throws Exception {
        // The watcher starts first, so a missing conf/ folder throws before any port is opened.
        this.watcher.start();
        this.server.start();
    }

    public static void main(final String[] args) throws Exception {
        // A non-numeric argument throws NumberFormatException; 0 lets Jetty pick a free port.
        final EPJServer epjServer = new EPJServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        epjServer.start();
        // Blocks the main thread until the server stops.
        epjServer.server.join();
    }
}
