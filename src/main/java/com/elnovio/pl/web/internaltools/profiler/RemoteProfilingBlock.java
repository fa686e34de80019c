package com.elnovio.pl.web.internaltools.profiler;

import com.elnovio.pl.web.navigation.Location;

/**
 * A profiling block run outside the server, e.g. from a browser driver. It has no server-side
 * location, only the id of the page it is on.
 */
public abstract class RemoteProfilingBlock implements ProfilingBlock {

  /**
   * Always null: the location lives in the remote browser, see getTopLocationId.
   */
  public Location getTopLocation() {
    return null;
  }

  /**
   * @return the id of the page the block is on, which may be null
   */
  public abstract String getTopLocationId();
}
