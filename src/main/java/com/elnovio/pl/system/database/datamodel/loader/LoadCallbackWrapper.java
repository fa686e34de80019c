/*
 * Pairs a LoadCallback entity with its LoaderCallback and a results holder built for that
 * callback. The entity may be null, and getLoadOperation then returns null instead of following it
 * to its operation.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;

import entity.LoadCallback;
import entity.LoadOperation;

public class LoadCallbackWrapper
{
  private LoadCallback _lc;
  private LoaderCallback _loaderCallback;
  private LoaderCallbackResults _results;

  public LoadCallbackWrapper(LoadCallback lc, LoaderCallback loaderCallback)
  {
    _lc = lc;
    _loaderCallback = loaderCallback;
    // Each wrapper builds its own results object from the callback when it is constructed.
    _results = new LoaderCallbackResults(_loaderCallback);
  }

  public LoadCallback getLoadCallback()
  {
    return _lc;
  }
  public LoaderCallback getLoaderCallback()
  {
    return _loaderCallback;
  }

  public LoadOperation getLoadOperation()
  {
    //The LoadCallback may be null
    return _lc != null ? _lc.getLoadOperation() : null;
  }

  public LoaderCallbackResults getResults()
  {
    return _results;
  }
}
