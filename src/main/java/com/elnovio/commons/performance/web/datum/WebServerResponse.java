package com.elnovio.commons.performance.web.datum;

/**
 * The server's side of a round trip: the page and action, the milliseconds spent and the characters
 * written.
 */
public class WebServerResponse
{
  private final int _id;
  private final String _pageId;
  private final String _actionName;
  private final int _duration;
  private final int _charsWritten;

  public WebServerResponse( int id, String pageId, String actionName, int duration, int charsWritten )
  {
    _id = id;
    _pageId = pageId;
    _actionName = actionName;
    _duration = duration;
    _charsWritten = charsWritten;
  }

  public int getId()
  {
    return _id;
  }

  public String getPageId()
  {
    return _pageId;
  }

  public String getActionName()
  {
    return _actionName;
  }

  public int getDuration()
  {
    return _duration;
  }

  public int getCharsWritten()
  {
    return _charsWritten;
  }
}
