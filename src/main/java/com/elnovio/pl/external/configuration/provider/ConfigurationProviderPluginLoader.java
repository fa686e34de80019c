/*
 * Declares one accessor that returns an external configuration provider of a chosen subtype.
 */
package com.elnovio.pl.external.configuration.provider;

import com.elnovio.pl.external.configuration.ExternalConfigurationProvider;

public interface ConfigurationProviderPluginLoader<T extends ExternalConfigurationProvider> {
    T getPlugin();
}
