/*
 * Supplies the external configuration provider used for placeholder substitution. Once plugin
 * configuration exists, it always returns a usable provider: the configured plugin when it loads,
 * or the no-op provider when the lookup throws or yields null. Each outcome is logged at info
 * level. Calling before plugin configuration is initialized throws IllegalStateException.
 */
package com.elnovio.pl.plugin.extconfig;

import com.elnovio.pl.external.configuration.ExternalConfigurationProvider;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;
import com.elnovio.pl.external.configuration.provider.ConfigurationProviderPluginLoader;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;

import gw.plugin.extconfig.ExternalConfigurationProviderPlugin;

/**
 * Access point to an implementation of {@link gw.plugin.extconfig.ExternalConfigurationProviderPlugin ExternalConfigurationProviderPlugin}.
 * External configuration service plugin is an optional plugin that supplies the values to replace in-line dynamic
 * placeholders in configuration files.
 */
public class ExternalConfigurationProviderPluginAccessPoint implements ConfigurationProviderPluginLoader {

  public ExternalConfigurationProvider getPlugin() {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    // A missing plugin config is the only case that fails instead of falling back to the no-op
    // provider.
    if (pluginConfig == null)
      throw new IllegalStateException("Plugin Container is not yet initialized, can not load configuration provider plugin.");

    ExternalConfigurationProvider extConfigProvider;
    try {
      extConfigProvider = pluginConfig.getPlugin(ExternalConfigurationProviderPlugin.class);
    }
    catch (Exception e) {
      ExternalPropertySubstitutor.LOG.info("No ExternalConfigurationProviderPlugin found. All configuration substitutions without default values will be left unchanged. Problem loading the plugin:" +
          e.getLocalizedMessage());
      return ExternalConfigurationProvider.NO_OP_PROVIDER;
    }
    // A null result is treated as a disabled plugin; it differs from a failed load only in the
    // logged message.
    if (extConfigProvider == null) {
      ExternalPropertySubstitutor.LOG.info("ExternalConfigurationProviderPlugin is disabled. All configuration substitutions without default values will be left unchanged.");
      return ExternalConfigurationProvider.NO_OP_PROVIDER;
    }
    else {
      ExternalPropertySubstitutor.LOG.info("ExternalConfigurationProviderPlugin is successfully loaded as source for substitution values. " + extConfigProvider);
      return extConfigProvider;
    }
  }
}
