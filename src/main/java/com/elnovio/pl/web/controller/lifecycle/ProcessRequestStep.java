package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.web.adaptor.WebClientAdaptor;
import com.elnovio.pl.web.controller.WebRequestInfo;

/**
 * Lets the current {@link WebClientAdaptor} process the incoming request.
 */
public class ProcessRequestStep extends WebLifecycleStep {
  @Override
  public void execute(WebRequestInfo requestInfo) {
    WebClientAdaptor webClientAdaptor = WebClientAdaptor.getInstance();

    // Exceptions thrown here reach LifecycleRequestHandler, which handles them according to this
    // step.
    webClientAdaptor.processRequest(requestInfo);
    
  }

}
