/*
 * Holds process-wide static timing state: web server responses keyed by id, and one cached action
 * name shared by every caller.
 */
package com.elnovio.pl.web.controller.timing;

import com.elnovio.commons.performance.web.datum.WebServerResponse;

import java.util.concurrent.ConcurrentHashMap;

public class ServerResponseCache
{
  private static ConcurrentHashMap<Integer, WebServerResponse> _serverResponses = new ConcurrentHashMap<Integer, WebServerResponse>();
  private static String                                       _cachedActionName;

  public static WebServerResponse get( final int serverResponseId )
  {
    return _serverResponses.get( serverResponseId );
  }

  public static void put( final WebServerResponse serverResponseInfo )
  {
    // Putting a response whose id is already present replaces the earlier one.
    _serverResponses.put( serverResponseInfo.getId(), serverResponseInfo );
  }

  public static String getCachedActionName()
  {
    return _cachedActionName;
  }

  public static void setCachedActionName( final String actionName )
  {
    // One value for the whole process; the last set wins until clearCachedActionName resets it to
    // null.
    _cachedActionName = actionName;
  }

  public static void clearCachedActionName()
  {
    _cachedActionName = null;
  }
}
