/*
 * Routes report-view requests to handlers registered by name in one shared instance. The request
 * path info must look like /reportview/<name>/<rest>: the name selects a handler and the rest is
 * passed on to it, while the name CLEAR clears every registered handler instead. Unmatched paths
 * and unknown names get a 404, so handlers must be registered before requests for them arrive.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.reportview;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportViewServletHandler {
  private static final String PREFIX = "/reportview";
  /**
   * Group 1 is the name of word characters, possibly empty, and group 2 is everything after its
   * slash; /reportview/perf/a/b.html gives perf and a/b.html.
   */
  private static final Pattern SUBPATH_PATTERN = Pattern.compile("^" + PREFIX + "/(\\w*)/(.*)$");
  private static final Pattern NAME_PATTERN = Pattern.compile("^\\w*$");

  private static final ReportViewServletHandler INSTANCE = new ReportViewServletHandler();
  public static ReportViewServletHandler getInstance() { return INSTANCE; }

  private final Map<String, ReportViewHandler> _nameToHandlers;
  private ReportViewServletHandler() {
    _nameToHandlers = new HashMap<>();
  }

  public void register(ReportViewHandler handler) {
    String handlerName = handler.getName();
    // Names must be unique and consist only of word characters, since group 1 of the path pattern
    // can only capture such names.
    if (_nameToHandlers.containsKey(handlerName)) {
      throw new IllegalStateException("Duplicate handler with name: " + handlerName);
    }
    if (!NAME_PATTERN.matcher(handlerName).matches()) {
      throw new IllegalStateException("Invalid name for handler. Must be valid identifier: " + handlerName);
    }
    _nameToHandlers.put(handlerName, handler);
  }
  public void clearRegister() {
    _nameToHandlers.clear();
  }

  public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String pathInfo = request.getPathInfo();

    Matcher matcher = SUBPATH_PATTERN.matcher(pathInfo);
    boolean found = matcher.find();
    if (!found) {
      notFound(response);
    } else {
      String name = matcher.group(1);
      String subPath = matcher.group(2);

      // Checked before the handler lookup, so this request is answered with plain text after every
      // handler's clear().
      if (name.equals("CLEAR")) {
        for (ReportViewHandler reportViewHandler : _nameToHandlers.values()) {
          reportViewHandler.clear();
        }
        response.setContentType("text/plain");
        response.getOutputStream().println("Cache cleared");
      } else {
        ReportViewHandler reportViewHandler = _nameToHandlers.get(name);
        if (reportViewHandler == null) {
          notFound(response);
        } else {
          reportViewHandler.handleRequest(subPath, response);
        }
      }
    }
  }

  private void notFound(HttpServletResponse response) throws IOException {
    response.sendError(404);
  }
}
