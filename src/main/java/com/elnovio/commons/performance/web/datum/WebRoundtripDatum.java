/*
 * Holds, in final fields set once by the constructor, the client info and the request-to-response
 * timing of one round trip, as recorded by PerfAnalyzer.addWebRoundtripDatum.
 */
package com.elnovio.commons.performance.web.datum;

/**
 * One measured web round trip and the browser it came from.
 */
public class WebRoundtripDatum
{
  private final WebClientInfo _clientInfo;
  private final WebRoundtripRequestToResponse _requestToResponse;

  public WebRoundtripDatum( WebClientInfo clientInfo, WebRoundtripRequestToResponse requestToResponse )
  {
    _clientInfo = clientInfo;
    _requestToResponse = requestToResponse;
  }

  public WebClientInfo getClientInfo()
  {
    return _clientInfo;
  }

  public WebRoundtripRequestToResponse getRequestToResponse()
  {
    return _requestToResponse;
  }
}
