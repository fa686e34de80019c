package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.HtmlRenderCache;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.internaltools.profiler.WebProfiler;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettingsCache;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;
import com.elnovio.pl.web.navigation.back.BrowserHistory;
import com.elnovio.pl.web.render.RenderedValuesStore;
import com.elnovio.pl.web.search.SearchCache;

import gw.api.system.PLConfigParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Per-HTTP-session UI state, stored under WEB_SESSION_KEY. Navigators are kept by index, one per
 * browser tab.
 */
public class WebSession {

  public static final String WEB_SESSION_KEY = "gw_ws";

  // One or many navigators.
  // Normally there will be only one navigator open for a session.
  // When pages allow the user to open a second tab, then there will be a navigator for
  // each tab.
  protected Map<Integer, Navigator> _navigators = new HashMap<Integer, Navigator>();

  // Identifies the navigator instance, to distinguish between more or less simultaneous requests on the
  // same session.
  private ThreadLocal<Integer> _navigatorIndex = new ThreadLocal<Integer>();

  protected List<WebProfiler> _savedWebProfilers = new ArrayList<WebProfiler>();
  protected WebProfiler _webProfiler;

  protected IteratorWidgetSettingsCache _iteratorSettingsCache = new IteratorWidgetSettingsCache();
  protected SearchCache _searchCache = new SearchCache();
  protected HtmlRenderCache _htmlRenderCache;
  private RenderedValuesStore _renderedValuesStore;
  /**
   * Runs during field initialization, before any constructor body. An override of
   * getMaxHistoryItems therefore cannot rely on subclass fields.
   */
  protected BrowserHistory _browserHistory = new BrowserHistory(getMaxHistoryItems());
  public static final String NAVIGATOR_INDEX = "__navigator_index";
  protected long _documentUploadUsedSizeBytes = 0L;
  protected long _documentUploadCount = 0L;

  /**
   * Fetch the maximum number of web ui history items from config parameters
   * @return the configured maximum, or 0 if none is set
   */
  protected int getMaxHistoryItems()
  {
    return (PLConfigParameters.MaxBrowserHistoryItems.getValue() == null) ?
      0 :
      (int)PLConfigParameters.MaxBrowserHistoryItems.getValue();
  }

  protected WebSession() {
    setWebProfiler( WebProfiler.getDefaultProfiler() );
  }

  /**
   * Construct a WebSession and add a navigator to begin processing on a fresh session.
   * @param nav The current navigator
   */
  protected WebSession(Navigator nav) {
    // Runs the default constructor first, so the profiler is set before navigator 0 is registered.
    this();
    _navigators.put( 0, nav);
  }

  /**
   * Lazily built String that identifies this WebSession, made from its hash code
   * and the time it was first requested.
   */
  private String _webSessionHash = null;
  public String getWebSessionHash()
  {
    if (_webSessionHash == null )
    {
      // Built from the hash code and the time of the first call, then kept unchanged for this
      // instance.
      _webSessionHash = "WebSessionHash_" + hashCode()+"_"+System.currentTimeMillis();
    }
    return _webSessionHash;
  }
  
  public String getDestinationHash()
  {
    Navigator nav = getNavigator();
    if (nav != null)
    {
      // Prefers the top location and falls back to the active worksheet. With neither, or with no
      // destination, a fixed key is returned.
      Location loc = nav.getTopLocation();
      if (loc == null)
        loc = nav.getWorkspace().getActiveWorksheet();
      if (loc != null)
      {
        Destination dest = loc.getDestination();
        if (dest != null)
          return "DestinationHash_"+dest.getCacheKey();
      }
    }
    return "DestinationHash_noLocation_noWorksheet";
  }

  static WebSession getOrCreate( HttpServletRequest request )
  {
    HttpSession session = request.getSession();
    // Creates the HTTP session if needed. The factory is consulted only when no WebSession is
    // stored yet.
    WebSession webSession = (WebSession) session.getAttribute( WebSession.WEB_SESSION_KEY );
    if( webSession == null )
    {
      webSession = PLDependencies.getWebSessionFactory().getOrCreateWebSession(request);
      session.setAttribute( WebSession.WEB_SESSION_KEY, webSession );
    }
    return webSession;
  }

  /**
   * Returns the navigator for the current navigator index, or navigator 0 if no index is set.
   * @return the current navigator
   */
  public Navigator getNavigator() {
    Integer index = getNavigatorIndex();
    if (index == null) {
      index = 0;
    }
    return getNavigator(index);
  }

  /**
   * Returns the current navigator, that is the one specified by the navigator index request parameter,
   * or a new one if there is no such parameter.
   *
   * @param req the Web request info
   * @return the current navigator
   */
  public Navigator getNavigator(WebRequestInfo req) {
    WebRequestWrapper requestWrapper = req.getRequestWrapper();
    return getNavigator(requestWrapper);
  }

  public Navigator getNavigator(WebRequestWrapper requestWrapper) {
    Integer index = getNavigatorIndex();
    // The index comes from the thread-local first, then the request parameter, then a new slot.
    // With navigators 0 and 1, a request without the parameter gets index 2. If the keys have a
    // gap, such as {0, 2}, the indices in use are skipped, which gives 3.
    if( index == null) {
      // If there is a navigator index in the request, use it
      String indexStr = requestWrapper.getParameterValue( NAVIGATOR_INDEX );
      if (!StringUtils.isEmpty( indexStr )) {
        try {
          index = Integer.parseInt( indexStr );
        } catch (NumberFormatException ex) {
          // A non-numeric parameter such as "abc" fails the request. Negative numbers parse and
          // are used as ordinary keys.
          throw new RuntimeException( ex );
        }
      } else {
        // Without a navigator index, this request is creating a new parallel navigator
        index = _navigators.size();
        while (_navigators.containsKey( index )) {
          index++;
        }
      }
    }

    return getNavigator( index );
  }

  /**
   * As a side effect, this records the index in the thread-local, so later calls on this thread
   * reuse the same navigator.
   */
  private Navigator getNavigator( int index ) {
    Navigator navigator = _navigators.get( index );
    if (navigator == null) {
      navigator = new NavigatorImpl();
      _navigators.put(index, navigator);
    }
    // Save this request-thread's index in the thread local
    _navigatorIndex.set( index );
    return navigator;
  }
  public Integer getNavigatorIndex() {
    // When multiple tabs are disallowed, every request uses navigator 0, and the request parameter
    // is never read.
    if( !PLConfigParameters.AllowMultipleTabs.getValue().booleanValue() )
    {
      return 0;
    }
    return _navigatorIndex.get();
  }

  /**
   * Must be called when a request ends. Otherwise a later request on the same thread would pick up
   * this index.
   */
  public void clearNavigatorIndex() {
    _navigatorIndex.remove();
  }

  public WebProfiler getWebProfiler() {
    return _webProfiler;
  }

  public List<WebProfiler> getSavedWebProfilers() {
    // A read-only view backed by the live list, so later saves show up in it.
    return Collections.unmodifiableList( _savedWebProfilers );
  }

  public void setWebProfiler( WebProfiler webProfiler ) {
    // NULL can be made current but is never saved, so lookUpWebProfiler never returns it.
    if( webProfiler != WebProfiler.NULL )
    {
      _savedWebProfilers.add( webProfiler );
    }
    _webProfiler = webProfiler;
  }

  public IteratorWidgetSettingsCache getIteratorSettingsCache() {
    return _iteratorSettingsCache;
  }

  public SearchCache getSearchCache() {
    return _searchCache;
  }

  public BrowserHistory getBrowserHistory() {
    return _browserHistory;
  }

  public WebProfiler lookUpWebProfiler( String name ) {
    WebProfiler selected = null;
    for( WebProfiler savedProfiler : _savedWebProfilers ) {
      // The first saved profiler with that name wins, or null if none matches. A profiler that is
      // set twice is saved twice.
      if( savedProfiler.getName().equals( name ) ) {
        selected = savedProfiler;
        break;
      }
    }
    return selected;
  }

  /**
   * For the current Session, fetch total bytes of document uploads so far
   * @return total in bytes
   */
  public long getDocumentUploadUsedSizeBytes() {
    return _documentUploadUsedSizeBytes;
  }

  /**
   * Adjust by adding the incremental size to the total bytes used for this session
   * @param documentUploadUsedSizeBytes the number of bytes to add
   */
  public void addDocumentUploadUsedSizeBytes(long documentUploadUsedSizeBytes) {
    // No bounds are checked, so a negative argument lowers the total.
    this._documentUploadUsedSizeBytes += documentUploadUsedSizeBytes;
  }
  
  /**
   * For the current Session, fetch count of file uploads
   * @return the upload count
   */
  public long getDocumentUploadCount() {
    return _documentUploadCount;
  }

  /**
   * Add incremental count for file uploads for this session
   * @param documentUploadCount the count to add
   */
  public void addDocumentUploadCount(long documentUploadCount) {
    this._documentUploadCount += documentUploadCount;
  }
  
  /**
   * Returns the render cache for this session, creating it on first use
   *
   * @return the render cache
   */
  public HtmlRenderCache getCachedRenderTree() {
    if (_htmlRenderCache == null) {
      _htmlRenderCache = new HtmlRenderCache();
    }
    return _htmlRenderCache;
  }

  public RenderedValuesStore getRenderedValuesStore() {
    // Without a stored value, each call returns a new store that is not kept. Changes made to it
    // are lost unless it is passed to setRenderedValuesStore.
    return _renderedValuesStore != null ?  _renderedValuesStore : new RenderedValuesStore();
  }

  public void setRenderedValuesStore(RenderedValuesStore renderedValuesStore) {
    _renderedValuesStore = renderedValuesStore;
  }
}
