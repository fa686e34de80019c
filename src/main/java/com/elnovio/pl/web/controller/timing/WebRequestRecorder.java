/*
 * Records one event per constructed instance, holding the source id, target page, client and
 * server times, and the browser parsed from the current request's User-Agent header. Events go
 * into a shared, bounded static list guarded by a lock. calculatePageSummaries copies that list
 * under the lock, totals the times per page and per browser, and builds PageStatistics. The two
 * export methods turn the result into CSV text and send it to the client. Constructing an instance
 * needs a current web request, because the header is read through the web controller.
 */
package com.elnovio.pl.web.controller.timing;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A simple way of recording web requests and doing some basic analysis from them.
 */
public class WebRequestRecorder {
  private final static String CHROME_STR = "Chrome";
  private final static String FIREFOX_STR = "Firefox";
  private final static String IE_STR = "MSIE";
  private final static int MAX_SIZE = 100000;
  /**
   * Pseudo-key that totals every request to a page, whatever the browser. Loops pick it out by
   * reference comparison.
   */
  static final BrowserKey SERVER_KEY = new BrowserKey(BrowserType.Other, "Server");

  enum BrowserType {
    IE,
    Firefox,
    Chrome,
    Other
  }

  /**
   * Guards every read and write of _events, which all requests share.
   */
  private static Lock _eventLock = new ReentrantLock();
  private static LinkedList<WebRequestRecorder> _events = new LinkedList<WebRequestRecorder>();

  private final String _sourceId;
  private final String _targetPageId;
  private final int _clientTime;
  private final int _serverTime;
  private final BrowserType _browserType;
  private final String _browserVersion;

  public WebRequestRecorder(String sourceId, String targetPageId, int clientTime, int serverTime) {
    _clientTime = clientTime;
    _serverTime = serverTime;
    _sourceId = sourceId;
    _targetPageId = targetPageId;

    String userAgent = PLDependencies.getWebController().getRequest().getRequest().getHeader("User-Agent");
    // The first match wins, checked in the order Chrome, Firefox, MSIE, so a header containing
    // both "Chrome" and "Firefox" is recorded as Chrome.
    int index = userAgent.indexOf(CHROME_STR);
    if (index != -1) {
      _browserType = BrowserType.Chrome;
      // The +1 skips the separator after the name. For example, "Chrome/120.0.6099.71 Safari"
      // yields version "120.0".
      _browserVersion = getSecondDot(userAgent, index + 1 + CHROME_STR.length(), ' ');
    } else {
      index = userAgent.indexOf(FIREFOX_STR);
      if (index != -1) {
        _browserType = BrowserType.Firefox;
        _browserVersion = getSecondDot(userAgent, index + 1 + FIREFOX_STR.length(), ' ');
      } else {
        index = userAgent.indexOf(IE_STR);
        if (index != -1) {
          _browserType = BrowserType.IE;
          // For IE the version ends at ';'. For example, "MSIE 10.0; Windows" yields "10.0".
          _browserVersion = getSecondDot(userAgent, index + 1 + IE_STR.length(), ';');
        } else {
          _browserType = BrowserType.Other;
          // All unrecognised browsers share one key with an empty version.
          _browserVersion = "";
        }

      }

    }
    _eventLock.lock();
    try {
      // Drops the oldest event once more than MAX_SIZE are held, so the list never exceeds
      // MAX_SIZE + 1 entries.
      if (_events.size() > MAX_SIZE) {
        _events.removeFirst();
      }
      _events.addLast(this);
    } finally {
      _eventLock.unlock();
    }

  }

  /**
   * Returns the text from startPos up to, but not including, the second '.', endChar or the end of
   * the string, whichever comes first. If startPos is at or past the end, charAt throws, for
   * example when the header ends right after the browser name.
   */
  private String getSecondDot(String userAgent, int startPos, char endChar) {
    int numDots = 0;
    char ch = userAgent.charAt(startPos);

    int pos = startPos;
    while (numDots != 2 && pos < userAgent.length() && ch != endChar) {
      // past the end of the string counts as reaching the terminator
      ch = ++pos < userAgent.length() ? userAgent.charAt(pos) : endChar;
      if (ch == '.') numDots++;
    }
    return userAgent.substring(startPos, pos);
  }

  @Override
  public String toString() {
    return _sourceId + " -> " + _targetPageId + ": " + _clientTime + "ms " + _serverTime + "ms " + _browserType + "(" + _browserVersion + ")";
  }

  public static void clearRecorder() {
    _eventLock.lock();
    try {
      _events.clear();
    } finally {
      _eventLock.unlock();
    }
  }

  /**
   * Writes one row per page, with three columns per browser: request count, average browser time
   * and average server time. A browser that never requested the page gets zeros, which keeps the
   * columns aligned with the header.
   */
  public static void exportSummaryToCSV() {
    StringBuffer csv = new StringBuffer(1000);
    ServerPerformanceData summaryData = calculatePageSummaries();
    StringBuffer header = new StringBuffer(200);
    header.append("PageId,Overall Server Requests,Overall Server Average Time");
    List<BrowserKey> browsers = summaryData.getBrowsers();
    for (BrowserKey browser : browsers) {
      String browserType = browser.toString();
      header.append(",").append(browserType).append(" Requests,").append(browserType).append(" Browser Average,").append(browserType).append(" Server Average");
    }
    csv.append(header).append("\n");

    for (PageStatistics stats : summaryData.getPages()) {
      csv.append(stats.getPageId());
      csv.append(",").append(stats.getServerRequests()).append(",").append(stats.getAverageServerTime());
      for (BrowserKey browser : browsers) {
        if (SERVER_KEY == browser) continue;
        PageStatistics.PageBrowserSummary summary = stats.getBrowserSummary(browser);
        if (null != summary) {
          csv.append(", ").append(summary.getRequests()).append(",").append(summary.getAverageBrowserTime()).append(",").append(summary.getAverageServerTime());
        } else {
          csv.append(", ").append(0).append(",").append(0).append(",").append(0);
        }
      }
      csv.append("\n");
    }
    generateCsvFileAndSend("ServerPerformanceSummaryExport", csv.toString());
  }

  /**
   * Writes one line per recorded request per page and browser, numbered from 1. The client and
   * server lists are filled by the same putTime calls, so their indexes line up. Element [1] of
   * each pair is the time.
   */
  public static void exportRawDataToCSV() {
    StringBuffer csv = new StringBuffer(1000);
    ServerPerformanceData summaryData = calculatePageSummaries();
    StringBuffer header = new StringBuffer(200);
    header.append("PageId,Browser,Request,ServerTime,ClientTime");
    List<BrowserKey> browsers = summaryData.getBrowsers();
    csv.append(header).append("\n");

    for (PageStatistics stats : summaryData.getPages()) {
      for (BrowserKey browser : browsers) {
        PageStatistics.PageBrowserSummary summary = stats.getBrowserSummary(browser);
        if (null != summary) {
          Integer[][] clientTimes = summary.getRawClientTimesData().toArray(new Integer[0][0]);
          Integer[][] serverTimes = summary.getRawServerTimesData().toArray(new Integer[0][0]);
          for (int index = 0; index < clientTimes.length; index++) {
            Integer clientTime = clientTimes[index][1];
            Integer serverTime = serverTimes[index][1];
            csv.append(stats.getPageId()).append(",").append(browser.toString()).append(",");
            csv.append(index + 1).append(",").append(serverTime).append(",").append(clientTime);
            csv.append("\n");
          }
        }
      }

    }
    generateCsvFileAndSend("ServerPerformanceRawDataExport", csv.toString());
  }

  /**
   * The given length is the character count of content. Any IOException is rethrown unchecked.
   */
  private static void generateCsvFileAndSend(String fileNamePrefix, String content) {
    String fileName = fileNamePrefix + ".csv";
    InputStream is = new ByteArrayInputStream(StreamUtil.toBytes(content));
    try {
      WebFileUtil.copyStreamToClient("application/excel", fileName, is, content.length());
    }
    catch (IOException e) {
      throw new RuntimeException("Unable to export the server performance data", e);
    }
  }

  /**
   * Copies the events under the lock so that aggregation does not block new recordings. Each event
   * is then added twice: once under SERVER_KEY with client time 0, and once under its own browser
   * key. For example, two Chrome 120.0 events to page P with server times 10 and 20 give P a
   * server total of 30 over 2 requests, an average of 15. Pages come out in hash-map order.
   */
  public static ServerPerformanceData calculatePageSummaries() {
    Map<String, Map<BrowserKey, StatisticsPerBrowser>> times = new HashMap<String, Map<BrowserKey, StatisticsPerBrowser>>();
    List<WebRequestRecorder> events;
    _eventLock.lock();
    try {
      events = new ArrayList<WebRequestRecorder>(_events);
    } finally {
      _eventLock.unlock();
    }
    for (WebRequestRecorder event : events) {
      Map<BrowserKey, StatisticsPerBrowser> page = times.get(event._targetPageId);
      if (page == null) {
        page = new HashMap<BrowserKey, StatisticsPerBrowser>();
        times.put(event._targetPageId, page);
      }

      putTime(page, SERVER_KEY, 0, event._serverTime);

      BrowserKey browserKey = new BrowserKey(event._browserType, event._browserVersion);
      putTime(page, browserKey, event._clientTime, event._serverTime);
    }

    Set<BrowserKey> browsers = new HashSet<BrowserKey>();
    List<PageStatistics> pages = new ArrayList<PageStatistics>();
    for (Map.Entry<String, Map<BrowserKey, StatisticsPerBrowser>> aggregatedEntries : times.entrySet()) {
      // Every page map got a SERVER_KEY entry from each of its events, so this lookup is never
      // null.
      StatisticsPerBrowser serverTime = aggregatedEntries.getValue().get(SERVER_KEY);
      PageStatistics summary = new PageStatistics(aggregatedEntries.getKey(), serverTime.numRequests, serverTime.serverTime);
      for (Map.Entry<BrowserKey, StatisticsPerBrowser> browserSummaries : aggregatedEntries.getValue().entrySet()) {
        // Reference comparison works because putTime stores the same SERVER_KEY instance as the
        // map key.
        if (SERVER_KEY == browserSummaries.getKey()) {
          continue;
        }
        BrowserKey browserKey = browserSummaries.getKey();
        browsers.add(browserKey);
        StatisticsPerBrowser browserTime = aggregatedEntries.getValue().get(browserKey);
        summary.addBrowserSummary(browserKey, browserTime.numRequests, browserTime.serverTime, browserTime.clientTime, browserTime.allClientTimes, browserTime.allServerTimes);
      }
      pages.add(summary);
    }

    return new ServerPerformanceData(browsers, pages);
  }

  /**
   * Creates the entry on first use. Sequence numbers are the 1-based list positions.
   */
  private static void putTime(Map<BrowserKey, StatisticsPerBrowser> page, BrowserKey browserKey, int clientTime, int serverTime) {
    StatisticsPerBrowser browserInfo = page.get(browserKey);
    if (browserInfo == null) {
      browserInfo = new StatisticsPerBrowser();
      page.put(browserKey, browserInfo);
    }
    browserInfo.numRequests++;
    browserInfo.clientTime += clientTime;
    browserInfo.serverTime += serverTime;
    browserInfo.allClientTimes.add(new Integer[]{browserInfo.allClientTimes.size() + 1, clientTime});
    browserInfo.allServerTimes.add(new Integer[]{browserInfo.allServerTimes.size() + 1, serverTime});

  }

  /**
   * Running totals for one page and browser. The totals are long, so summing many int times does
   * not overflow at int range.
   */
  private static class StatisticsPerBrowser {
    long clientTime = 0;
    long serverTime = 0;
    int numRequests = 0;
    List<Integer[]> allClientTimes = new LinkedList<Integer[]>();
    List<Integer[]> allServerTimes = new LinkedList<Integer[]>();
  }

}
