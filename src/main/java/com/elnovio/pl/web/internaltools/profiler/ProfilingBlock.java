package com.elnovio.pl.web.internaltools.profiler;

import com.elnovio.pl.web.navigation.Location;

import java.io.IOException;

/**
 * A piece of request handling the web profiler times, together with the location it starts and
 * ends on.
 */
public interface ProfilingBlock {

  void run() throws IOException;

  /**
   * @return the location on top of the main frame, or null when there is none
   */
  Location getTopLocation();
}
