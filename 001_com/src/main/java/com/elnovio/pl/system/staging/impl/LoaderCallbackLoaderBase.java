package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.staging.DenormFieldLoaderCallback;
import com.elnovio.pl.system.staging.LoaderCallbackLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class LoaderCallbackLoaderBase implements LoaderCallbackLoader {

  /**
   * Return all callbacks for this loader. If addSpecificCallbacks is false, then only
   * callbacks that are common in all loaders will be added (e.g. the denorm loader)
   * @param addSpecificCallbacks - true to include callbacks for this loader, or false to load just common
   *                               callbacks. This is an optimization when loading only the List of Callbacks
   *                               but not necessarily intending to execute them
   * @return array of callbacks for this instance of the loader
   */
  public LoaderCallback[] getLoaderCallbacks(boolean addSpecificCallbacks) {
    // Order here is the order callers receive.
    List callbacks = new ArrayList();

    // The denorm callback is always included and always first, whatever addSpecificCallbacks is.
    callbacks.add(new DenormFieldLoaderCallback());

    if (addSpecificCallbacks) {
      // getSpecificCallbacks is only called when addSpecificCallbacks is true. It must not return
      // null, or the length read below throws.
      LoaderCallback[] otherCallbacks = getSpecificCallbacks();
      for (int ctr = 0; ctr < otherCallbacks.length; ctr++) {
        callbacks.add(otherCallbacks[ctr]);
      }
    }

    return (LoaderCallback[]) callbacks.toArray(new LoaderCallback[callbacks.size()]);
  }

  /**
   * Callbacks specific to this loader. They are appended after the common ones in the order
   * returned.
   */
  protected abstract LoaderCallback[] getSpecificCallbacks();

}
