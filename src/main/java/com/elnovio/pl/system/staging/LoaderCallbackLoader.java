package com.elnovio.pl.system.staging;

import com.elnovio.pl.system.database.datamodel.LoaderCallback;

/**
 * Gives the callbacks a staging table load runs, held in ServerDependencies.
 */
public interface LoaderCallbackLoader
{
  /**
   * The common callbacks, followed by the product's own when addSpecificCallbacks is true.
   */
  LoaderCallback[] getLoaderCallbacks(boolean addSpecificCallbacks);
}
