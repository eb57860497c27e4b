/*
 * Guice module wiring the executor: the configuration, one EPJExecutorImpl singleton exposed as
 * EPJExecutor and as a LifeCycle named "executor", the stats resource class, the executor.conf
 * file as a default configuration source, and the refresh listener for configuration reloads.
 */
package com.epages.executor;

import com.epages.commons.io.RefreshListener;
import com.epages.configuration.EPJConfigProvider;
import com.epages.plugin.Plugin;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import javax.inject.Singleton;

import org.apache.commons.configuration.Configuration;
import org.eclipse.jetty.util.component.LifeCycle;

public final class ExecutorPlugin extends AbstractModule implements Plugin {

    @Override
    protected void configure() {
        bind(ExecutorConfiguration.class).to(ExecutorConfigurationImpl.class).in(Scopes.SINGLETON);

        final Multibinder<Class<?>> resourceBinder = Multibinder.newSetBinder(binder(), new TypeLiteral<Class<?>>() {
        }, Names.named("resource"));
        resourceBinder.addBinding().toInstance(ExecutorResource.class);

        // Binding the implementation itself as a singleton makes the interface and named LifeCycle
        // bindings resolve to the same instance, so there is one pool.
        bind(EPJExecutorImpl.class).in(Scopes.SINGLETON);
        bind(EPJExecutor.class).to(EPJExecutorImpl.class).in(Scopes.SINGLETON);

        bind(LifeCycle.class).annotatedWith(Names.named("executor")).to(EPJExecutorImpl.class).in(Scopes.SINGLETON);

        final Multibinder<Configuration> configBinder = Multibinder.newSetBinder(binder(), Configuration.class,
                Names.named("default"));
        configBinder.addBinding().toProvider(ConfigFileProvider.class);

        // ExecutorReloadableConfiguration registers with the file watcher in its constructor, so
        // it receives refreshes only once Guice has created it.
        bind(RefreshListener.class).to(ExecutorReloadableConfiguration.class).in(Singleton.class);
    }

    static class ConfigFileProvider extends EPJConfigProvider {

        @Override
        public Configuration get() {
            return getConfigURI("conf/executor.conf");
        }
    }

}
