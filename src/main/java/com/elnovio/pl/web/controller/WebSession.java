package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.internaltools.profiler.WebProfiler;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettingsCache;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;
import com.elnovio.pl.web.navigation.back.BrowserHistory;
import com.elnovio.pl.web.search.SearchCache;

import gw.api.system.PLConfigParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang.StringUtils;

/**
 * Per-HTTP-session state of the web application, stored as an attribute of the HTTP session.
 */
public class WebSession implements HttpSessionBindingListener
{
  /**
   * A value to use as a key when trying to find the web session
   */
  public static final String WEB_SESSION_KEY = "gw_ws";

  /**
   * Request parameter that carries the index of the navigator (browser tab) the request belongs to
   */
  public static final String NAVIGATOR_INDEX = "__navigator_index";

  /**
   * Keyed by navigator index, one navigator per browser tab. Entries are created on first lookup
   * and never removed here.
   */
  protected Map<Integer, Navigator> _navigators = new HashMap<Integer, Navigator>();
  /**
   * Read and reset through getAndClearIsFirstRender, so it reports true once per session.
   */
  private boolean _isFirstRender = true;

  //Thread Local to be able to expose request/session second navigator to non-web objects (ex. infobars)
  private ThreadLocal<Integer> _navigatorIndex = new ThreadLocal<Integer>();

  protected List<WebProfiler> _savedWebProfilers = new ArrayList<WebProfiler>();

  protected WebProfiler _webProfiler;

  protected IteratorWidgetSettingsCache _iteratorSettingsCache = new IteratorWidgetSettingsCache();

  protected SearchCache _searchCache = new SearchCache();

  private final Set<String> _idsOfWidgetsChangedByClient = new HashSet<String>();

  /**
   * Object instances, keyed by their class, that are scoped to this session.
   *
   * @see #setInstance(Class, Object)
   * @see #getInstance(Class)
   */
  private final Map<Class<?>, Object> _instancesByClass = new HashMap<Class<?>, Object>();

  private final List<SessionEndedCallback> _sessionEndedCallbacks = new ArrayList<SessionEndedCallback>();

  protected BrowserHistory _browserHistory;

  protected WebSession()
  {
    // getMaxHistoryItems is called from the constructor, so an override runs before the subclass's
    // fields are initialized.
    _browserHistory = new BrowserHistory(getMaxHistoryItems());
    // The profiler is set through setWebProfiler, so a non-NULL default is also added to the saved
    // list.
    setWebProfiler( WebProfiler.getDefaultProfiler() );
  }

  protected WebSession( Navigator nav )
  {
    this();
    _navigators.put( 0, nav );
  }

  protected int getMaxHistoryItems() {
    // An unset parameter gives a history limit of 0.
    return PLConfigParameters.MaxBrowserHistoryItems.getValue() == null ? 0:PLConfigParameters.MaxBrowserHistoryItems.getValue();
  }

  private String _appId = null;

  public String getAppId() {
    if (_appId == null) {
      // Built once and cached as "<shard id>:<app code>".
      _appId = PLConfigParameters.ShardId.getValue() + ":" + Version.getAppCode();
    }
    return _appId;
  }

  /**
   * @return true if this is the first render of the page otherwise false
   */
  public boolean getAndClearIsFirstRender()
  {
    boolean result = _isFirstRender;
    _isFirstRender = false;
    return result;
  }

  /**
   * Used for session history. The destination is the screen that the user is on, and is distinct from the
   * view the browser understands.
   *
   * @return the url fragment(hash) which is equivalent to the screen the user is on
   */
  public String getDestinationHash()
  {
    Navigator nav = getNavigator();

    if (nav != null)
    {
      Location loc = nav.getTopLocation();

      if (loc == null)
      {
        // With no top location, the active worksheet stands in for it.
        loc = nav.getWorkspace().getActiveWorksheet();
      }

      if (loc != null)
      {
        Destination dest = loc.getDestination();

        if (dest != null)
        {
          return "DestinationHash_" + dest.getCacheKey();
        }
      }
    }

    // Returned when no navigator, location or destination is available.
    return "DestinationHash_noLocation_noWorksheet";
  }

  static WebSession getOrCreate( final HttpServletRequest request )
  {
    HttpSession session = request.getSession();
    // Later requests of the same HTTP session find the existing web session under this key.
    WebSession webSession = (WebSession) session.getAttribute( WEB_SESSION_KEY );

    if( webSession == null )
    {
      webSession = PLDependencies.getWebSessionFactory().getOrCreateWebSession(request);
      session.setAttribute( WEB_SESSION_KEY, webSession );
    }

    return webSession;
  }

  public Navigator getNavigator()
  {
    Integer index = getNavigatorIndex();
    if( index == null ) {
      // Without an index on this thread, tab 0 is used.
      index = 0;
    }

    return getNavigator(index.intValue());
  }

  public Navigator getNavigator(WebRequestInfo req) {
    WebRequestWrapper requestWrapper = req.getRequestWrapper();
    return getNavigator(requestWrapper);
  }

  public Navigator getNavigator(WebRequestWrapper requestWrapper) {
    Integer index = getNavigatorIndex();
    if( index == null ) {
      // When the thread has no index yet, the request parameter selects the tab.
      String indexStr = requestWrapper.getParameterValue(NAVIGATOR_INDEX);
      if(!StringUtils.isEmpty(indexStr))
      {
        try {
          index = Integer.parseInt(indexStr);
        } catch (NumberFormatException e) {
          // A non-numeric index fails the request instead of falling back to a tab.
          throw new RuntimeException(e);
        }
      }
      else {
        // With no parameter, the search starts at the current map size and skips indices already
        // in use, so this yields a new, unused index and a fresh navigator.
        index =_navigators.size();
        while (_navigators.containsKey(index)) {
          index++;
        }
      }
    }
    return getNavigator(index.intValue());
  }

  private Navigator getNavigator(int index) {
    Navigator navigator = _navigators.get(index);
    if (navigator == null) {
      navigator = new NavigatorImpl();
      _navigators.put(index, navigator);
    }
    // Remembers the chosen tab for later calls on this thread, including from code without request
    // access.
    _navigatorIndex.set(index);
    return navigator;
  }

  public Integer getNavigatorIndex() {
    // With multiple tabs disabled, every request maps to navigator 0 and any request parameter is
    // ignored.
    if (!PLConfigParameters.AllowMultipleTabs.getValue().booleanValue())
      return 0;
    else
      return _navigatorIndex.get();
  }

  public void clearNavigatorIndex() {
    _navigatorIndex.remove();
  }

  public WebProfiler getWebProfiler()
  {
    return _webProfiler;
  }

  public List<WebProfiler> getSavedWebProfilers()
  {
    // Read-only view. Use removeSavedWebProfiler to change the list.
    return Collections.unmodifiableList(_savedWebProfilers);
  }

  public void removeSavedWebProfiler(WebProfiler webProfilerToRemove)
  {
    _savedWebProfilers.remove(webProfilerToRemove);
  }

  public void setWebProfiler(WebProfiler webProfiler)
  {
    // The NULL profiler can be current but is never saved. Each other call appends, even if that
    // profiler is already in the list.
    if (webProfiler != WebProfiler.NULL)
      _savedWebProfilers.add(webProfiler);
    _webProfiler = webProfiler;
  }

  public IteratorWidgetSettingsCache getIteratorSettingsCache()
  {
    return _iteratorSettingsCache;
  }

  public SearchCache getSearchCache() {
    return _searchCache;
  }

  public BrowserHistory getBrowserHistory()
  {
    return _browserHistory;
  }

  public WebProfiler lookUpWebProfiler(String name) {

    WebProfiler selected = null;

    for (WebProfiler savedProfiler : _savedWebProfilers) {

      // Returns the first saved profiler with this name, or null if none matches.
      if (savedProfiler.getName().equals(name)) {
        selected = savedProfiler;
        break;
      }
    }
    return selected;
  }

  protected long _documentUploadUsedSizeBytes = 0;
  protected long _documentUploadCount = 0;

  public long getDocumentUploadUsedSizeBytes() {
    return _documentUploadUsedSizeBytes;
  }
  public void addDocumentUploadUsedSizeBytes(long documentUploadUsedSizeBytes)
  {
    // Running totals for the session. A negative argument lowers them.
    _documentUploadUsedSizeBytes += documentUploadUsedSizeBytes;
  }

  public long getDocumentUploadCount() {
    return _documentUploadCount;
  }
  public void addDocumentUploadCount(long documentUploadCount)
  {
    _documentUploadCount += documentUploadCount;
  }

  /**
   * Sets an instance for a given class.
   * @see #getInstance(Class)
   * @see #getOrCreateInstance(Class)
   */
  public <T> void setInstance(Class<T> instanceClass, T instance)
  {
    _instancesByClass.put(instanceClass, instance);
  }

  /**
   * Returns the instance for a given class, or null if there was none.
   * @see #setInstance(Class, Object)
   * @see #getOrCreateInstance(Class)
   */
  public <T> T getInstance(Class<T> instanceClass)
  {
    // Unchecked cast. The type is only kept consistent by setInstance's signature.
    return (T) _instancesByClass.get(instanceClass);
  }

  /**
   * Returns the instance for a given class.
   * If there was none, a new instance is created with {@link java.lang.Class#newInstance()},
   * stored in the session, and returned.
   * @see #setInstance(Class, Object)
   * @see #getInstance(Class)
   */
  public <T> T getOrCreateInstance(Class<T> instanceClass)
  {
    T existingInstance = getInstance(instanceClass);
    // A stored null counts as absent and is replaced by a new instance.
    if (existingInstance != null) return existingInstance;
    try
    {
      T newInstance = instanceClass.newInstance();
      setInstance(instanceClass, newInstance);
      return newInstance;
    }
    catch (InstantiationException e)
    {
      String message = "Could not instantiate " + instanceClass + "; make sure it has a public no argument constructor";
      throw new IllegalArgumentException(message, e);
    }
    catch (IllegalAccessException e)
    {
      String message = "Could not instantiate " + instanceClass + "; make sure it has a public no argument constructor";
      throw new IllegalArgumentException(message, e);
    }
  }

  /**
   * Interface to register for session ended events.
   */
  public interface SessionEndedCallback
  {
    /**
     * Called when a session ends
     */
    public void sessionEnded( WebSession session );
  }

  /**
   * Adder for the session ended callback
   */
  public void addSessionEndedCallback(SessionEndedCallback callback)
  {
    _sessionEndedCallbacks.add(callback);
  }

  public Set<String> getIdsOfWidgetsChangedByClient() {
    // Returns the live set, so callers' changes affect this session directly.
    return _idsOfWidgetsChangedByClient;
  }

  public void valueBound(HttpSessionBindingEvent event)
  {
    // Do nothing
  }

  public void valueUnbound(HttpSessionBindingEvent event)
  {
    // Fires when this attribute is removed or the session is invalidated or expires. Callbacks run
    // in registration order.
    for( SessionEndedCallback callback : _sessionEndedCallbacks ) {
      callback.sessionEnded(this);
    }
  }

}
