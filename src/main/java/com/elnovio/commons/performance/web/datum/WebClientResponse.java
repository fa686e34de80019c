package com.elnovio.commons.performance.web.datum;

/**
 * The client's side of a response, in milliseconds: the server time it observed, the processing
 * time it reported and the processing time it actually took.
 */
public class WebClientResponse
{
  private final int _observedServerResponseElapsed;
  private final int _processResponseElapsed;
  private final int _actualProcessResponseElapsed;

  public WebClientResponse( int observedServerResponseElapsed, int processResponseElapsed, int actualProcessResponseElapsed )
  {
    _observedServerResponseElapsed = observedServerResponseElapsed;
    _processResponseElapsed = processResponseElapsed;
    _actualProcessResponseElapsed = actualProcessResponseElapsed;
  }

  public int getObservedServerResponseElapsed()
  {
    return _observedServerResponseElapsed;
  }

  public int getProcessResponseElapsed()
  {
    return _processResponseElapsed;
  }

  public int getActualProcessResponseElapsed()
  {
    return _actualProcessResponseElapsed;
  }
}
