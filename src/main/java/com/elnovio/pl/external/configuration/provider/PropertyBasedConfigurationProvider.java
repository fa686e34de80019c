/*
 * Answers lookups from a Properties set, joining namespace and key with a dot; subclasses may
 * replace the set through load.
 */
package com.elnovio.pl.external.configuration.provider;

import com.elnovio.pl.external.configuration.ExternalConfigurationProvider;

import java.util.Properties;

public class PropertyBasedConfigurationProvider implements ExternalConfigurationProvider {
    private Properties _properties;

    public PropertyBasedConfigurationProvider() {
        this(new Properties());
    }

    public PropertyBasedConfigurationProvider(Properties properties) {
        _properties = properties;
    }

    final protected void load(Properties properties) {
        _properties = properties;
    }


    @Override
    public String lookupValue(String namespace, String key) {
        // For example, namespace db and key url read db.url, while a null or empty namespace uses
        // the bare key.
        String keyInPropertyFile = (namespace == null || namespace.isEmpty()) ? key : namespace + "." + key;
        return (String) _properties.get(keyInPropertyFile);

    }
}
