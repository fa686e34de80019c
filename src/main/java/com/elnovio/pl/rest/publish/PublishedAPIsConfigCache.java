/*
 * Holds one lazily loaded PublishedAPIs for the whole process, built by PublishedAPIsConfigLoader
 * from the swagger schema cache; clear resets the holder so that a later getPublishedAPIs call
 * loads it again.
 */
package com.elnovio.pl.rest.publish;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.util.concurrent.LocklessLazyVar;

import org.jetbrains.annotations.NotNull;

public class PublishedAPIsConfigCache
{
  /**
   * Also serves as the loader's source name for parsed contents.
   */
  public static final String FILE_NAME = "published-apis.yaml"; // $NON-NLS-1$
  
  private static final LocklessLazyVar<PublishedAPIs> _publishedApis = new LocklessLazyVar<PublishedAPIs>() {
    @Override
    protected PublishedAPIs init() 
    {
      return new PublishedAPIsConfigLoader(PLDependencies.getSwaggerSchemaCache()).loadConfig();
    }
  };

  public static void clear()
  {
    _publishedApis.clear();
  }

  @NotNull
  public static PublishedAPIs getPublishedAPIs() {
    return _publishedApis.get();
  }
}
