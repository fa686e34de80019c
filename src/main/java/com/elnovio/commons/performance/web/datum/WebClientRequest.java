package com.elnovio.commons.performance.web.datum;

/**
 * The client's side of a request: its id and the milliseconds it took to prepare.
 */
public class WebClientRequest
{
  private final String _id;
  private final int _prepRequestElapsed;

  public WebClientRequest( String id, int prepRequestElapsed )
  {
    _id = id;
    _prepRequestElapsed = prepRequestElapsed;
  }

  public String getId()
  {
    return _id;
  }

  public int getPrepRequestElapsed()
  {
    return _prepRequestElapsed;
  }
}
