package com.elnovio.pl.external.configuration;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.external.configuration.provider.ConfigurationProviderPluginLoader;
import com.elnovio.pl.external.configuration.provider.FileBasedConfigurationProvider;

public class ExternalConfigurationProviderGateway {
  /**
   * Static and set by every constructor, including the default one in LazyHolder. Once
   * getInstance() has run, setProviderToReturn throws until resetInitialized() is called.
   */
  private static volatile boolean initialized;
  private final ProviderSource _providerSource;

  public enum ProviderSource {
    FILE_BASED_EXTERNAL_PROVIDER {
      @Override
      ExternalConfigurationProvider getProvider() {
        return new FileBasedConfigurationProvider();
      }
    },
    NO_OP_PROVIDER {
      @Override
      ExternalConfigurationProvider getProvider() {
        return ExternalConfigurationProvider.NO_OP_PROVIDER;
      }
    },
    PLUGIN_PROVIDER {
      @SuppressWarnings("unchecked")
      @Override
      ExternalConfigurationProvider getProvider() {
        try {
          // Loaded by name, so this module has no compile-time reference to the plugin class. Any
          // failure, such as a missing class, the wrong type or a failing constructor, falls back
          // to NO_OP_PROVIDER.
          Class<?> providerClass = Class.forName("com.elnovio.pl.plugin.extconfig.ExternalConfigurationProviderPluginAccessPoint");
          ConfigurationProviderPluginLoader<ExternalConfigurationProvider> providerInstance
                  = (ConfigurationProviderPluginLoader<ExternalConfigurationProvider>) providerClass.newInstance();
          return providerInstance.getPlugin();
        } catch (Exception ex) {
          ExternalPropertySubstitutor.LOG.warn("Unable to load ExternalConfigurationProviderPluginAccessPoint reflectively. "
                  + "All configuration substitutions without default values will be left unchanged. " + ex.getLocalizedMessage());
          return ExternalConfigurationProvider.NO_OP_PROVIDER;
        }
      }
    };
    
    abstract ExternalConfigurationProvider getProvider();
  }
  
  private static class LazyHolder {
    /**
     * Defaults to PLUGIN_PROVIDER. The constructor only stores the enum, so no plugin is loaded
     * until getProvider() is called.
     */
    private static volatile ExternalConfigurationProviderGateway INSTANCE = new ExternalConfigurationProviderGateway(ProviderSource.PLUGIN_PROVIDER);
  }
  
  public static ExternalConfigurationProviderGateway getInstance() {
    return LazyHolder.INSTANCE;
  }
  
  private ExternalConfigurationProviderGateway(ProviderSource providerSource) {
    _providerSource = providerSource;
    initialized = true;
  }
  
  ExternalConfigurationProvider getProvider() {
    // A new provider is obtained on every call. For PLUGIN_PROVIDER this repeats the reflective
    // load each time.
    return _providerSource.getProvider();
  }

  /**
   * Clears the initialized flag so that a provider can be set again in tests.
   */
  @VisibleForTesting
  public static void resetInitialized(){
    // Only the flag is reset. The current instance stays in place until setProviderToReturn
    // replaces it.
    initialized = false;
  }
  
  /**
   * Call this method to check if {@link ExternalConfigurationProviderGateway} is initialized.
   * @return boolean flag is instance is initialized
   */
  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Call this method to set a provider to be used by {@link ExternalPropertySubstitutor}.
   * This initialisation can be done once.
   * @param source  provider type
   * @exception  IllegalStateException is instance is already initialized
   */
  public static void setProviderToReturn(ProviderSource source) {
    if(initialized) {
      throw new IllegalStateException("Attempt to initialize already initialized ExternalConfigurationProviderGateway") ;
    } else {
      // Assigning here first runs LazyHolder's initializer, which builds the default instance.
      // That instance is replaced at once and never resolves a provider.
      LazyHolder.INSTANCE = new ExternalConfigurationProviderGateway(source);
    }
  }
}
