package com.elnovio.commons.performance.web.datum;

/**
 * The browser a round trip came from.
 */
public class WebClientInfo
{
  private final String _userAgent;

  public WebClientInfo( String userAgent )
  {
    _userAgent = userAgent;
  }

  public String getUserAgent()
  {
    return _userAgent;
  }
}
