package com.elnovio.pl.web.adaptor;

import com.elnovio.pl.web.controller.WebRequestInfo;

import java.io.IOException;

/**
 * Defines the contract for web client adaptors.
 * The PCF web controller delegates the client facing behavior to a WebClientAdaptor so that it need not know about the interactions required
 * for each specific client.
 */
public interface WebClientAdaptor {

  /**
   * render sets this header to "true" when the request's transaction performed a write.
   */
  public static final String X_ELNOVIO_WRITE_TRANSACTION_HEADER_NAME = "X-Elnovio-Write-Transaction";

  /**
   * Always returns the single shared DiffingHTMLWebClientAdaptor.
   */
  public static WebClientAdaptor getInstance() {
    return DiffingHTMLWebClientAdaptor.INSTANCE.get();
  }

  void render(WebRequestInfo requestInfo) throws IOException;

  void processRequest(WebRequestInfo requestInfo);

  boolean isTargetedRender(WebRequestInfo requestInfo);

  void handleUnauthorizedAjaxRequest(WebRequestInfo requestInfo) throws IOException;
}
