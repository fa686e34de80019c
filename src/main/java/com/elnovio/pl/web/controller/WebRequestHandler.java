package com.elnovio.pl.web.controller;

import java.io.IOException;

/**
 * Handles one kind of web request. The web controller gives each request to the first handler that
 * says it should handle it.
 */
public interface WebRequestHandler
{
  boolean shouldHandleRequest( WebRequestInfo request );

  void handleRequest( WebRequestInfo request ) throws IOException;
}
