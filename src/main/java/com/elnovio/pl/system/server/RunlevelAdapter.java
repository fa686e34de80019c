package com.elnovio.pl.system.server;

import gw.api.system.server.Runlevel;
import gw.api.webservice.systemTools.SystemRunlevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter to convert from internal to WS runlevel values.
 */
public final class RunlevelAdapter {
  private static Map<Integer, Runlevel> EXTERNAL_TO_INTERNAL = new HashMap<Integer, Runlevel>();
  private static Map<Runlevel, Integer> INTERNAL_TO_EXTERNAL = new HashMap<Runlevel, Integer>();

  static {
    // MAINTENANCE on the web service side corresponds to the internal NODAEMONS level.
    EXTERNAL_TO_INTERNAL.put(SystemRunlevel.MAINTENANCE.getCode(), Runlevel.NODAEMONS);
    EXTERNAL_TO_INTERNAL.put(SystemRunlevel.DAEMONS.getCode(), Runlevel.DAEMONS);
    EXTERNAL_TO_INTERNAL.put(SystemRunlevel.MULTIUSER.getCode(), Runlevel.MULTIUSER);

    // Several internal levels collapse to STARTING. STARTING has no entry in EXTERNAL_TO_INTERNAL,
    // so etoi rejects it.
    INTERNAL_TO_EXTERNAL.put(Runlevel.NONE, SystemRunlevel.STARTING.getCode());
    INTERNAL_TO_EXTERNAL.put(Runlevel.ELNOVIO_STARTUP, SystemRunlevel.STARTING.getCode());
    INTERNAL_TO_EXTERNAL.put(Runlevel.SHUTDOWN, SystemRunlevel.STARTING.getCode());
    INTERNAL_TO_EXTERNAL.put(Runlevel.NODAEMONS, SystemRunlevel.MAINTENANCE.getCode());
    INTERNAL_TO_EXTERNAL.put(Runlevel.DAEMONS, SystemRunlevel.DAEMONS.getCode());
    INTERNAL_TO_EXTERNAL.put(Runlevel.MULTIUSER, SystemRunlevel.MULTIUSER.getCode());


  }

  /**
   * Convert from an external (web service) runlevel to an internal runlevel
   *
   * @param externalRunlevel the external runlevel
   * @return The corresponding internal runlevel
   */
  public static Runlevel etoi(int externalRunlevel) {
    // Codes with no mapping, STARTING included, raise IllegalArgumentException instead of
    // returning null.
    Runlevel retVal = EXTERNAL_TO_INTERNAL.get(externalRunlevel);
    if (retVal == null) {
      throw new IllegalArgumentException("unrecognized external runlevel value " + externalRunlevel);
    }
    return retVal;
  }

  /**
   * Convert from an internal runlevel to the corresponding external (web service) runlevel.
   *
   * @param internalRunlevel The internal runlevel
   * @return The corresponding external runlevel
   */
  public static int itoe(Runlevel internalRunlevel) {
    return INTERNAL_TO_EXTERNAL.get(internalRunlevel);
  }
}
