/*
 * Keeps a lazily built, immutable list of the REST validator factories registered as plugins.
 * getFactories builds the list on first use and returns the same list after that. clearCache drops
 * it, so the next call reads the plugin configuration again.
 */
package com.elnovio.pl.json.schema;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginDef;

import gw.api.rest.validation.IRestValidatorFactory;
import gw.util.concurrent.LocklessLazyVar;

import java.util.ArrayList;
import java.util.List;

public class RestValidatorFactoryCache
{
  private static final LocklessLazyVar<List<? extends IRestValidatorFactory>> _pluginCache = new LocklessLazyVar<List<? extends IRestValidatorFactory>>()
  {
    @Override
    protected List<? extends IRestValidatorFactory> init()
    {
      return getFactoriesImpl();
    }
  };

  public static List<? extends IRestValidatorFactory> getFactories()
  {
    return _pluginCache.get();
  }

  public static void clearCache()
  {
    _pluginCache.clear();
  }

  private static List<IRestValidatorFactory> getFactoriesImpl()
  {
    List<IRestValidatorFactory> factories = new ArrayList<>();
    // With no plugin configuration the result is an empty list rather than an error.
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if( pluginConfig != null )
    {
      List<PluginDef> factoryPlugins = pluginConfig.getPlugins( IRestValidatorFactory.class );
      for( PluginDef pluginDef : factoryPlugins )
      {
        IRestValidatorFactory validatorPlugin = ( IRestValidatorFactory )pluginDef.getInternalPlugin();
        // Plugin definitions whose internal plugin is null are left out.
        if( validatorPlugin != null )
        {
          factories.add( validatorPlugin );
        }
      }
    }
    // The copy cannot be modified, so callers sharing the cached list cannot change it.
    return ImmutableList.copyOf( factories );
  }
}
