/*
 * Keeps per-HTTP-session web state: navigators keyed by a tab index, profilers, iterator,
 * tree-view and search caches, browser history, document temp-file locations and the document
 * currently being created. getOrCreate stores one instance per HttpSession under a fixed attribute
 * and builds it through the factory on first access. The current navigator index is held per
 * thread. getNavigator(WebRequestWrapper) takes it from that thread value, then from the request
 * parameter, then from the first free slot. The private getNavigator(int) creates the navigator if
 * needed and records the index, so later getNavigator() calls on that thread reuse it until
 * clearNavigatorIndex.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.document.DocumentTmpFileLocationsMap;
import com.elnovio.pl.web.internaltools.profiler.WebProfiler;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettingsCache;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;
import com.elnovio.pl.web.navigation.back.BrowserHistory;
import com.elnovio.pl.web.search.SearchCache;
import com.elnovio.pl.web.treeview.TreeViewCache;

import gw.api.system.PLConfigParameters;
import gw.document.DocumentCreationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Session-scoped cache for transient web data.
 */
@SuppressWarnings( {"UnusedDeclaration"} )
public class WebSession {

  // Attribute name under which getOrCreate stores and finds this object in the HttpSession.
  private static final String WEB_SESSION_KEY = "gw_ws";

  // Tab index to navigator; entries are added lazily by getNavigator(int) and none are removed
  // here.
  protected Map<Integer,Navigator> _navigators = new HashMap<Integer,Navigator>();
  // Index of the navigator last selected on the current thread; null until getNavigator(int) sets
  // it or after clearNavigatorIndex removes it.
  private ThreadLocal<Integer> _navigatorIndex = new ThreadLocal<Integer>();

  // Every non-NULL profiler passed to setWebProfiler, in order and including repeats;
  // lookUpWebProfiler searches it by name.
  protected List<WebProfiler> _savedWebProfilers = new ArrayList<WebProfiler>();
  protected WebProfiler _webProfiler;

  protected IteratorWidgetSettingsCache _iteratorSettingsCache = new IteratorWidgetSettingsCache();
  protected TreeViewCache _treeViewCache = new TreeViewCache();
  protected SearchCache _searchCache = new SearchCache();

  // As a field initializer this runs before any constructor body, so a subclass override of
  // getMaxHistoryItems is called before that subclass's own fields are set.
  protected BrowserHistory _browserHistory = new BrowserHistory(getMaxHistoryItems());

  // Request parameter that carries the tab's navigator index when no index is set on the thread.
  public static final String NAVIGATOR_INDEX = "__navigator_index";

  // An unset (null) configuration value yields a history size of 0.
  protected int getMaxHistoryItems() {
    return PLConfigParameters.MaxBrowserHistoryItems.getValue() == null ?
        0 : PLConfigParameters.MaxBrowserHistoryItems.getValue().intValue();
  }

  /**
   * This maps document public id to the location where the content is downloaded or uploaded.
   */
  protected DocumentTmpFileLocationsMap _documentFileLocationsMap = new DocumentTmpFileLocationsMap();
  // Set while a new document is being created; the NewContents handler streams its file or
  // contents and returns nothing when it is null.
  protected DocumentCreationInfo _currentDocumentCreationInfo;

  /**
   * Create a new web session.
   *
   * @param nav Navigator to navigate in the session
   */
  protected WebSession(Navigator nav) {
    // this() runs first so the default profiler is installed before the navigator is stored.
    this();
    // Slot 0 is the one getNavigatorIndex always returns when multiple tabs are disabled.
    _navigators.put(0, nav);
  }

  protected WebSession() {
    // Goes through setWebProfiler so the default profiler is also saved, unless it is
    // WebProfiler.NULL.
    setWebProfiler(WebProfiler.getDefaultProfiler());
  }

  // request.getSession() creates an HttpSession if none exists, so this always returns a
  // WebSession.
  static WebSession getOrCreate(HttpServletRequest request) {
    HttpSession session = request.getSession();
    WebSession webSession = (WebSession) session.getAttribute(WEB_SESSION_KEY);
    if (webSession == null) {
      webSession = PLDependencies.getWebSessionFactory().getOrCreateWebSession(request);
      session.setAttribute(WEB_SESSION_KEY, webSession);
    }
    return webSession;
  }

  public Navigator getNavigator() {
    Integer index = getNavigatorIndex();
    // Null only when multiple tabs are allowed and no index has been set on this thread; 0 is used
    // then.
    if (index == null) {
      index = 0;
    }
    return getNavigator(index);
  }

  public Navigator getNavigator( WebRequestInfo req ) {
    WebRequestWrapper requestWrapper = req.getRequestWrapper();
    return getNavigator( requestWrapper );
  }

  // Example: with no thread index and parameter "2", navigator 2 is used or created; with no
  // parameter and keys {0,1,3}, the search starts at 3, finds it taken and picks 4.
  public Navigator getNavigator(WebRequestWrapper requestWrapper) {
    Integer index = getNavigatorIndex();
    if (index == null) {
      String indexStr = requestWrapper.getParameterValue(NAVIGATOR_INDEX);
      if (!StringUtils.isEmpty(indexStr)) {
        try {
          index = Integer.parseInt(indexStr);
        } catch (NumberFormatException e) {
          // A non-numeric index fails the request as an unchecked exception instead of falling
          // back to a new slot.
          throw new RuntimeException(e);
        }
      } else {
        // Starts from the map size and skips indices already in use, so the new index is a slot
        // with no navigator yet.
        index = _navigators.size();
        while (_navigators.containsKey(index)) {
          index++;
        }
      }
    }
    return getNavigator(index);
  }
  
  // Creates a NavigatorImpl for an index that has none, so an unknown index from a request
  // parameter still gets a navigator.
  private Navigator getNavigator(int index) {
    Navigator navigator = _navigators.get(index);
    if (navigator == null) {
      navigator = new NavigatorImpl();
      _navigators.put(index, navigator);
    }
    // Recording the index lets getNavigator() and getNavigator(WebRequestWrapper) on this thread
    // return this navigator without reading the parameter again.
    _navigatorIndex.set(index);
    return navigator;
  }

  public Integer getNavigatorIndex() {
    // When multiple tabs are disabled, every call returns 0 and the thread value is ignored.
    if (!PLConfigParameters.AllowMultipleTabs.getValue().booleanValue()) {
      return 0;
    }
    return _navigatorIndex.get();
  }

  public void clearNavigatorIndex() {
    _navigatorIndex.remove();
  }

  public WebProfiler getWebProfiler() {
    return _webProfiler;
  }

  public List<WebProfiler> getSavedWebProfilers() {
    // Read-only view backed by the live list, so profilers added later by setWebProfiler show up
    // in it.
    return Collections.unmodifiableList(_savedWebProfilers);
  }

  // WebProfiler.NULL becomes the current profiler but is never saved, so lookUpWebProfiler can't
  // return it.
  public void setWebProfiler(WebProfiler webProfiler) {
    if (webProfiler != WebProfiler.NULL) {
      _savedWebProfilers.add(webProfiler);
    }
    _webProfiler = webProfiler;
  }
  
  public IteratorWidgetSettingsCache getIteratorSettingsCache() {
    return _iteratorSettingsCache;
  }
  
  public TreeViewCache getTreeViewCache() {
    return _treeViewCache;
  }
  
  public SearchCache getSearchCache() {
    return _searchCache;
  }

  public BrowserHistory getBrowserHistory() {
    return _browserHistory;
  }

  public void setDownloadedFileLocation(String docId, String fileLocation) {
    _documentFileLocationsMap.setDocumentFileLocation(docId, fileLocation);
  }

  public String getDownloadedFileLocation(String docId) {
    return _documentFileLocationsMap.getDocumentFileLocation(docId);
  }

  public void clearDownloadedFileLocation(String docId) {
    _documentFileLocationsMap.clearDownloadedFileLocation(docId);
  }
  
  public int getNumDownloadedFileLocations() {
    return _documentFileLocationsMap.getNumCachedLocations();
  }
  
  public void setCurrentDocumentCreationInfo(DocumentCreationInfo currentDocumentCreationInfo) {
    _currentDocumentCreationInfo = currentDocumentCreationInfo;
  }

  public DocumentCreationInfo getCurrentDocumentCreationInfo() {
    return _currentDocumentCreationInfo;
  }

  public void clearCurrentDocumentCreationInfo() {
    _currentDocumentCreationInfo = null;
  }

  // Linear search returning the first saved profiler whose name equals the argument, or null when
  // none matches.
  public WebProfiler lookUpWebProfiler(String name) {
    WebProfiler selected = null;

    for (WebProfiler savedProfiler : _savedWebProfilers) {
      if(savedProfiler.getName().equals(name)) {
        selected = savedProfiler;
        break;
      }
    }

    return selected;
  }
}
