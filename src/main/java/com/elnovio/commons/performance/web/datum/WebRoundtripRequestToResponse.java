/*
 * Holds, in final fields set once by the constructor, the client request, server response and
 * client response of one round trip, so that WebServerResponse.getDuration can be read beside
 * WebClientResponse.getObservedServerResponseElapsed for the same request.
 */
package com.elnovio.commons.performance.web.datum;

/**
 * One request of a round trip with the server and client sides of its response.
 */
public class WebRoundtripRequestToResponse
{
  private final WebClientRequest _clientRequest;
  private final WebServerResponse _serverResponse;
  private final WebClientResponse _clientResponse;

  public WebRoundtripRequestToResponse( WebClientRequest clientRequest, WebServerResponse serverResponse, WebClientResponse clientResponse )
  {
    _clientRequest = clientRequest;
    _serverResponse = serverResponse;
    _clientResponse = clientResponse;
  }

  public WebClientRequest getClientRequest()
  {
    return _clientRequest;
  }

  public WebServerResponse getServerResponse()
  {
    return _serverResponse;
  }

  public WebClientResponse getClientResponse()
  {
    return _clientResponse;
  }
}
