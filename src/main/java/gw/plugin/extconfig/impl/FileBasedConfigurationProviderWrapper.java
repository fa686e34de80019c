/*
 * Exposes the file-based configuration provider as the early-loadable configuration plugin,
 * passing every value lookup straight through to a single provider built at construction.
 */
package gw.plugin.extconfig.impl;

import com.elnovio.pl.external.configuration.ExternalConfigurationProvider;
import com.elnovio.pl.external.configuration.provider.FileBasedConfigurationProvider;

import gw.plugin.extconfig.ExternalConfigurationProviderPlugin;

/**
 * Implementation of {@link gw.plugin.extconfig.ExternalConfigurationProviderPlugin} that delegates to a {@link FileBasedConfigurationProvider}
 */
public class FileBasedConfigurationProviderWrapper implements ExternalConfigurationProviderPlugin {
  private final ExternalConfigurationProvider delegate;

  public FileBasedConfigurationProviderWrapper() {
    // The delegate is created once per wrapper and reused for every lookupValue call.
    delegate = new FileBasedConfigurationProvider();
  }

  @Override
  public String lookupValue(String namespace, String key) {
    return delegate.lookupValue(namespace, key);
  }
}
