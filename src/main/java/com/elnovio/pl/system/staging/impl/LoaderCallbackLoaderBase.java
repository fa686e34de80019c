/*
 * Builds the list of callbacks a loader runs. The two shared denormalisation callbacks always come
 * first. When asked, the implementation's own callbacks from getSpecificCallbacks are appended
 * after them, in the order that method returns them.
 */
package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.staging.DenormFieldLoaderCallback;
import com.elnovio.pl.system.database.staging.SearchDenormFieldLoaderCallback;
import com.elnovio.pl.system.staging.LoaderCallbackLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LoaderCallbackLoaderBase implements LoaderCallbackLoader
{
  @Override
  public LoaderCallback[] getLoaderCallbacks(boolean addSpecificCallbacks)
  {
    List<LoaderCallback> callbacks = new ArrayList<>();
    
    callbacks.add(new DenormFieldLoaderCallback());
    callbacks.add(new SearchDenormFieldLoaderCallback());
    
    // getSpecificCallbacks is only called when the flag is true, so with false the result holds
    // just the two shared callbacks.
    if (addSpecificCallbacks)
    {
      Collections.addAll(callbacks, getSpecificCallbacks());
    }

    // Returns a new array on each call, sized exactly to the collected list.
    return callbacks.toArray(new LoaderCallback[callbacks.size()]);
  }

  /**
   * Return implementation-specific loader callbacks for this loader.
   */
  abstract protected LoaderCallback[] getSpecificCallbacks();
}
