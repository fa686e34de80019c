package com.elnovio.pl.web.adaptor;

import com.elnovio.pl.web.controller.WebRequestInfo;

import java.io.IOException;

/**
 * Request-level entry points. getInstance always returns whatever
 * DiffingHTMLWebClientAdaptor.INSTANCE supplies.
 */
public interface WebClientAdaptor {
    // static singleton instance getter
    static WebClientAdaptor getInstance() {
        return DiffingHTMLWebClientAdaptor.INSTANCE.get();
    }

    // renders the response for the request
    void render(WebRequestInfo requestInfo) throws IOException;

    // processes the incoming request
    void processRequest(WebRequestInfo requestInfo);

    // whether the request targets a partial render rather than a full page
    boolean isTargetedRender(WebRequestInfo requestInfo);

    // handler for situations when we detect an unauthorized ajax request
    void handleUnauthorizedAjaxRequest(WebRequestInfo requestInfo) throws IOException;
}
