package com.epages.configuration;

/**
 * A setting known by its key in a configuration.
 */
public interface IConfigurationProperty {
    /**
     * The key exactly as written in the properties file. Lookups match this string only.
     */
    String getKey();
}
