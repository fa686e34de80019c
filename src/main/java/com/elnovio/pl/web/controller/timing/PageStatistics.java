/*
 * Holds one page's aggregated timings: the overall server request count and average, plus one
 * summary per browser keyed by BrowserKey. The recorder builds one instance per page and then adds
 * the browser summaries. Equality, hashing and ordering all use only the page id.
 */
package com.elnovio.pl.web.controller.timing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PageStatistics implements Comparable<PageStatistics> {
  private String _pageId;
  private int _serverRequests;
  private long _averageServerTime;

  /**
   * Per-browser figures for one page. The raw lists hold {sequence number, time} pairs and are
   * kept for the raw-data export.
   */
  static class PageBrowserSummary {
    private BrowserKey _browser;
    private int _requests;
    private long _averageBrowserTime;
    private long _averageServerTime;
    private List<Integer[]> _allClientTimes;
    private List<Integer[]> _allServerTimes;

    PageBrowserSummary(BrowserKey browser, int numRequests, long serverTime, long clientTime, List<Integer[]> allClientTimes, List<Integer[]> allServerTimes) {
      _browser = browser;
      _requests = numRequests;
      // Integer division truncates: 3 requests totalling 100 ms average 33. numRequests must be
      // above zero, or ArithmeticException is thrown.
      _averageBrowserTime = clientTime / numRequests;
      _averageServerTime = serverTime / numRequests;
      _allClientTimes = allClientTimes;
      _allServerTimes = allServerTimes;
    }

    public String getBrowser() {
      return _browser.toString();
    }

    public int getRequests() {
      return _requests;
    }

    public long getAverageBrowserTime() {
      return _averageBrowserTime;
    }

    public long getAverageServerTime() {
      return _averageServerTime;
    }

    public List<Integer[]> getRawClientTimesData() {
      return _allClientTimes;
    }

    public List<Integer[]> getRawServerTimesData() {
      return _allServerTimes;
    }
  }

  /**
   * Adding a summary for a key that is already present replaces the earlier one.
   */
  private Map<BrowserKey, PageBrowserSummary> _browserSummary = new HashMap<BrowserKey, PageBrowserSummary>();

  PageStatistics(String pageId, int serverRequests, long serverTime) {
    _pageId = pageId;
    _serverRequests = serverRequests;
    // Uses the same truncating division, so serverRequests of zero throws.
    _averageServerTime = serverTime / serverRequests;
  }

  public int compareTo(PageStatistics o) {
    return _pageId.compareTo(o._pageId);
  }

  public String getPageId() {
    return _pageId;
  }

  public int getServerRequests() {
    return _serverRequests;
  }

  public long getAverageServerTime() {
    return _averageServerTime;
  }

  void addBrowserSummary(BrowserKey browser, int numRequests, long serverTime, long clientTime, List<Integer[]> allClientTimes, List<Integer[]> allServerTimes) {
    _browserSummary.put(browser, new PageBrowserSummary(browser, numRequests, serverTime, clientTime, allClientTimes, allServerTimes));
  }

  public PageBrowserSummary getBrowserSummary(BrowserKey key) {
    // Gives null for a browser that never requested this page, and callers check for it.
    return _browserSummary.get(key);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PageStatistics)) return false;

    PageStatistics that = (PageStatistics) o;

    return _pageId.equals(that._pageId);
  }

  @Override
  public int hashCode() {
    return _pageId.hashCode();
  }
}
