package com.epages.plugin;

import com.google.inject.Module;

/**
 * A Guice module that the program finds through {@link java.util.ServiceLoader} and installs.
 */
public interface Plugin extends Module {
}
