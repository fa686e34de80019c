/*
 * Bundles the page statistics with the browsers seen. The browsers are copied into a list sorted
 * in BrowserKey order, so export columns come out in a fixed sequence.
 */
package com.elnovio.pl.web.controller.timing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class ServerPerformanceData {
  private List<BrowserKey> _browsers;
  private List<PageStatistics> _pages;

  ServerPerformanceData(Set<BrowserKey> browsers, List<PageStatistics> pages) {
    _browsers = new ArrayList<BrowserKey>(browsers);
    Collections.sort(_browsers);
    _pages = pages;
  }

  public List<BrowserKey> getBrowsers() {
    return _browsers;
  }

  public List<PageStatistics> getPages() {
    return _pages;
  }
}
