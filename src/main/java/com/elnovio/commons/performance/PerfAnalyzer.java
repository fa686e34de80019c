package com.elnovio.commons.performance;

import com.elnovio.commons.performance.web.datum.WebRoundtripDatum;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the timing of web round trips while it is enabled. It starts disabled.
 */
public class PerfAnalyzer
{
  private static volatile boolean _enabled;

  private static final List<WebRoundtripDatum> _webRoundtripData = new ArrayList<WebRoundtripDatum>();

  public static boolean isEnabled()
  {
    return _enabled;
  }

  public static void enable()
  {
    _enabled = true;
  }

  public static void disable()
  {
    _enabled = false;
  }

  public static void clearData()
  {
    synchronized( _webRoundtripData )
    {
      _webRoundtripData.clear();
    }
  }

  public static void addWebRoundtripDatum( WebRoundtripDatum datum )
  {
    synchronized( _webRoundtripData )
    {
      _webRoundtripData.add( datum );
    }
  }

  /**
   * @return a copy of the round trips recorded since the last clearData
   */
  public static List<WebRoundtripDatum> getWebRoundtripData()
  {
    synchronized( _webRoundtripData )
    {
      return new ArrayList<WebRoundtripDatum>( _webRoundtripData );
    }
  }
}
