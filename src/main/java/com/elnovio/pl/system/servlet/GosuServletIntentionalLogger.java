/*
 * Writes the start, stop, error and fail events for each forwarded Gosu servlet request to the
 * server-servlet log category under one marker. Each event carries the request URL, the servlet
 * class, a nanoTime timestamp, the caller's address and the current user name.
 */
package com.elnovio.pl.system.servlet;

import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.intentionallogging.IntentionalLogger;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

class GosuServletIntentionalLogger {
    private final IntentionalLogger IL = IntentionalLogger.from(PLLoggerCategory.SERVER_SERVLET);

    void logServletRequestStart(HttpServletRequest req, HttpServlet servletToForward) {
        IL.logStart(PLLoggingMarker.GOSU_SERVLET, "Gosu servlet has started processing the request", asLogMessageParams(req, servletToForward));
    }

    /**
     * The elapsed milliseconds are measured by the caller's stopwatch from just before the start
     * event.
     */
    void logServletRequestStop(HttpServletRequest req, HttpServlet servletToForward, long time) {
        IL.logStop(PLLoggingMarker.GOSU_SERVLET, "Gosu servlet has stopped processing the request", ElapsedTime.of(time, TimeUnit.MILLISECONDS), asLogMessageParams(req, servletToForward));
    }

    /**
     * A failure is logged twice: an error entry that carries the throwable, then a fail entry that
     * carries the elapsed time. Both use the exception message as text.
     */
    void logServletRequestErrorAndFail(HttpServletRequest req, HttpServlet servletToForward, long elapsed, Throwable error) {
        IL.logError(PLLoggingMarker.GOSU_SERVLET, error.getMessage(), error, asLogMessageParams(req, servletToForward));
        IL.logFail(PLLoggingMarker.GOSU_SERVLET, error.getMessage(), ElapsedTime.ms(elapsed), asLogMessageParams(req, servletToForward));
    }

    private String getUserAddress(HttpServletRequest req) {
        // Falls back to "local" when there is no request.
        return Optional.ofNullable(req).map(ServletRequest::getRemoteAddr).orElse("local");
    }

    private String getCurrentUserName() {
        // Yields null when there are no common dependencies or no current user.
        return Optional.ofNullable(PLDependencies.getCommonDependencies())
                .map(CommonDependencies::getCurrentUser)
                .map(u -> u.getCredential().getUserName())
                .orElse(null);
    }

    private LogMessageParams asLogMessageParams(HttpServletRequest req, HttpServlet servletToForward) {
        return LogMessageParams.create()
                .put("url", req.getRequestURL())
                .put("servletClass", servletToForward.getClass().getName())
                .put("executionTime", System.nanoTime())
                .put("from", getUserAddress(req))
                .put("user", getCurrentUserName());
    }
}
