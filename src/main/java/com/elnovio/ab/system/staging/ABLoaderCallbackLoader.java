package com.elnovio.ab.system.staging;

import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.staging.impl.LoaderCallbackLoaderBase;

/**
 * The loader callbacks of the product "ab": the platform's common ones; the product adds none of its own.
 */
public class ABLoaderCallbackLoader extends LoaderCallbackLoaderBase {

  @Override
  protected LoaderCallback[] getSpecificCallbacks() {
    return new LoaderCallback[0];
  }
}
