package com.elnovio.pl.logging;

import gw.logging.TraceabilityUtils;

/**
 * Bridge from platform to core
 */
public class PLTraceabilityUtils extends TraceabilityUtils {

  /**
   * The Gosu tracing plugin wrapper.
   *
   * @return the underlying gosu traceability ID generator plugin, wrapped up.
   *
   * @see gw.logging.TraceabilityIDGenerator
   */
  public static TraceabilityIDPluginWrapper getTraceabilityIDPluginWrapper() {
    // Always returns the single enum instance, so every caller shares one wrapper.
    return TraceabilityIDPluginWrapper.INSTANCE;
  }

}
