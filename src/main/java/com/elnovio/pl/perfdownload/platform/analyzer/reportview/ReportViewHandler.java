package com.elnovio.pl.perfdownload.platform.analyzer.reportview;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * A named handler for one section of the report view. The name must consist of word characters
 * only, which registration checks.
 */
public interface ReportViewHandler {
  /**
   * Used to identify this handler.
   */
  String getName();

  /**
   * Clears cached data.
   */
  void clear();

  /**
   * Processes a request.
   *
   * @param subPath   The path.
   * @param response  The response to write to.
   */
  void handleRequest(String subPath, HttpServletResponse response) throws IOException;
}
