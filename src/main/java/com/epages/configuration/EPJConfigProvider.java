package com.epages.configuration;

import javax.inject.Provider;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

/**
 * Provides a configuration read from a properties file; subclasses name the file.
 */
public abstract class EPJConfigProvider implements Provider<Configuration> {

    /**
     * Loads a properties file, found from the working folder, and reads it again at the next
     * access once it has changed.
     *
     * @param path path of the properties file
     * @return the file's configuration
     */
    protected Configuration getConfigURI(final String path) {
        try {
            // A missing or unreadable file fails here, when the provider is asked for the
            // configuration, not later on access.
            final PropertiesConfiguration config = new PropertiesConfiguration(path);
            final FileChangedReloadingStrategy strategy = new FileChangedReloadingStrategy();
            // checks the file at every access, so a listener told of the change reads the new values
            strategy.setRefreshDelay(0);
            // Reloading only happens during a read of a property. Nothing rereads the file on its
            // own.
            config.setReloadingStrategy(strategy);
            return config;
        } catch (final ConfigurationException e) {
            // Wrapped because Provider.get cannot throw the checked exception.
            throw new IllegalStateException("cannot load configuration " + path, e);
        }
    }
}
