/*
 * Dispatches supplemental web requests to one of five fixed handlers held in the NamedHandler
 * enum, chosen by the "handlerName" request parameter. shouldHandleRequest accepts a request only
 * if the name is known and that handler's permission check passes. handleRequest then sets an HTML
 * content type and no-cache headers before delegating.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;

import gw.api.tools.InternalTools;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletResponse;

public class SupplementalRequestHandler implements WebRequestHandler {
    public static interface Handler {
        default boolean isPermitted() {
            return true;
        }

        void handleRequest(WebRequestInfo webRequestInfo);
    }

    /**
     * Internal tool handlers are permitted only while internal tools are enabled, whereas plain
     * Handlers are always permitted through the default above.
     */
    public static interface InternalToolHandler extends Handler {
        @Override
        default boolean isPermitted() {
            return InternalTools.isEnabled();
        }
    }

    /**
     * Each constant holds one handler instance shared by every request, so handlers must not keep
     * per-request state in fields.
     */
    private enum NamedHandler {
        LOC_INFO("locinfo", new LocationInfoHandler()),
        FULL_LOC_INFO("fulllocinfo", new FullLocationInfoHandler()),
        PCF_FILE("pcffile", new PCFFileHandler()),
        STUDIO_REQUEST("editpcf", new StudioRequestHandler()),
        ABOUT("about", new AboutRequestHandler());


        /**
         * Built once when the enum is initialised; toMap throws if two constants share a name, so
         * names must stay unique.
         */
        private static final Map<String, NamedHandler> TOOLS_BY_NAME =
                ImmutableMap.copyOf(Stream.of(NamedHandler.values()).collect(Collectors.toMap(t -> t._name, Function.identity())));

        private String _name;
        private Handler _handler;

        NamedHandler(String name, Handler handler) {
            _name = name;
            _handler = handler;
        }

        private void handleRequest(WebRequestInfo webRequestInfo) {
            _handler.handleRequest(webRequestInfo);
        }

        /**
         * Unknown or absent names give an empty Optional, which makes shouldHandleRequest return
         * false.
         */
        static Optional<NamedHandler> forName(String name) {
            return Optional.ofNullable(TOOLS_BY_NAME.get(name));
        }
    }


    @Override
    public boolean shouldHandleRequest(WebRequestInfo request) {
        return getHandler(request).map(h -> h._handler.isPermitted()).orElse(false);
    }

    @Override
    public void handleRequest(WebRequestInfo request) throws IOException {
        // Relies on shouldHandleRequest having accepted this request first, since get() throws
        // when the name is unknown.
        NamedHandler namedHandler = getHandler(request).get();
        HttpServletResponse response = request.getResponse();
        // Set before delegating so that a handler can still replace it, as PCFFileHandler does for
        // its XML output.
        response.setContentType("text/html; charset=UTF-8");
        WebRequestInfo.Util.setNoCacheHeader(response);
        namedHandler.handleRequest(request);
    }

    private Optional<NamedHandler> getHandler(WebRequestInfo request) {
        return NamedHandler.forName(request.getRequestWrapper().getParameterValue("handlerName"));
    }
}
