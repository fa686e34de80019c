/*
 * Bundles a LoadCallback record, which may be null, with the runtime LoaderCallback and a
 * LoaderCallbackResults built for that callback at construction.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadOperation;

public class LoadCallbackWrapper {

  private LoadCallback _lc;
  private LoaderCallback _loaderCallback;
  /**
   * Created in the constructor from the loader callback, so each wrapper holds its own results
   * instance.
   */
  private LoaderCallbackResults _results;

  /**
   *
   * @param lc the load callback, or null
   * @param loaderCallback the runtime loader callback
   */
  public LoadCallbackWrapper(LoadCallback lc, LoaderCallback loaderCallback) {
    _lc = lc;
    _loaderCallback = loaderCallback;
    _results = new LoaderCallbackResults(_loaderCallback);
  }

  public LoadCallback getLoadCallback() {
    return _lc;
  }

  public LoaderCallback getLoaderCallback() {
    return _loaderCallback;
  }

  public LoadOperation getLoadOperation() {
    // Returns null when no LoadCallback was given; otherwise returns that callback's operation.
    return _lc != null ? _lc.getLoadOperation() : null;
  }

  public LoaderCallbackResults getResults() {
    return _results;
  }
}
