/*
 * Connects this server's local unsaved work and session lifetime with a multi-cluster session
 * plugin. Each public operation first checks that the plugin is enabled. Every one except
 * getOrCreateSession also needs the IMultiClusterSession that getOrCreateSession stores on the web
 * session; without it, calls do nothing or return an empty set or false. updateUnsavedWork keeps a
 * snapshot of the last reported state on the web session and sends the plugin only removals and
 * changes. init registers the tracker behind a proxy that logs exceptions and returns fallback
 * values, and remote unsaved work is cached for the rest of the request.
 */
package com.elnovio.pl.web.navigation.multicluster;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWorkLocation;

import entity.User;

import gw.api.system.PLLoggerCategory;
import gw.plugin.Plugins;
import gw.plugin.web.multicluster.IMultiClusterSession;
import gw.plugin.web.multicluster.IMultiClusterSessionPlugin;
import gw.plugin.web.multicluster.IRemoteUnsavedWork;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementation of the MultiClusterSessionTracker interface
 */
public class MultiClusterSessionTrackerImpl implements MultiClusterSessionTracker
{
  /**
   * Request attribute under which the remote unsaved work set is cached, so the cache lives only
   * as long as the current request.
   */
  private static final String REMOTE_UNSAVED_WORK_CACHE_ATTRIBUTE = "__remoteUnsavedWorkCache";

  /**
   * Init the dependency
   */
  public static void init()
  {
    // Callers that obtain the tracker through PLDependencies get the proxy, so exceptions from the
    // implementation are logged instead of propagated.
    PLDependencies.setMultiClusterSessionTracker( ExceptionHandlingProxy.wrap( new MultiClusterSessionTrackerImpl() ) );
  }

  @Override
  public void getOrCreateSession()
  {
    plugin().ifPresent( p -> {
      WebRequestInfo request = request();
      IMultiClusterSession multiClusterSession = p.getOrCreateSession( User.util.getCurrentUser(), request.getRequestWrapper().getRequest() );
      WebSession session = request.getSession();
      // Storing the plugin session on the web session is what enables the later calls, which read
      // it back through session().
      session.setInstance( IMultiClusterSession.class, multiClusterSession );
      // When the web session ends, the plugin is asked to close this app's local session.
      session.addSessionEndedCallback( this::closeLocalSession );
    } );
  }

  private void closeLocalSession( WebSession webSession )
  {
    IMultiClusterSession session = webSession.getInstance( IMultiClusterSession.class );
    // Nothing is sent to the plugin if getOrCreateSession never stored a session on this web
    // session.
    if( session != null )
    {
      plugin().ifPresent( p -> p.closeLocalSession( session ) );
    }
  }

  @Override
  public void updateUnsavedWork()
  {
    plugin().ifPresent( p -> session().ifPresent(s -> {
      WebSession webSession = request().getSession();
      UnsavedState previousUnsavedState = webSession.getInstance( UnsavedState.class );
      if( previousUnsavedState == null )
      {
        // With no earlier snapshot, nothing counts as removed and every current location is
        // reported as new.
        previousUnsavedState = UnsavedState.EMPTY;
      }

      UnsavedState currentUnsavedState = getCurrentUnsavedState();
      // Keys present before but gone now are removed: previous {a, b} and current {b, c} remove
      // only a.
      Set<String> removed = Sets.difference( previousUnsavedState.keys(), currentUnsavedState.keys() );
      removed.forEach( key -> p.removeLocalUnsavedWork( s, key ) );

      for( Map.Entry<String, UnsavedLocationState> entry : currentUnsavedState.entries() )
      {
        UnsavedLocationState previous = previousUnsavedState.get( entry.getKey() );
        UnsavedLocationState current = entry.getValue();
        // A location is resent when it is new (previous is null) or any field differs; a timestamp
        // change within the same minute does not count.
        if( !current.isEquivalentTo( previous ) )
        {
          p.addLocalUnsavedWork( s, current._key, current._title, current._timeStamp, current._groupKey, current._groupTitle );
        }
      }

      // Saving the snapshot last means the next call diffs against exactly what was just reported.
      webSession.setInstance( UnsavedState.class, currentUnsavedState );
    } ) );
  }

  private UnsavedState getCurrentUnsavedState()
  {
    // Collectors.toMap throws IllegalStateException if two local locations share a key.
    return new UnsavedState( UnsavedWork.getLocal().locations().stream()
      .collect( Collectors.toMap( UnsavedWorkLocation::getKey, unsavedLocation -> new UnsavedLocationState( unsavedLocation ) ) ) );
  }

  @Override
  public Set<IRemoteUnsavedWork> getRemoteUnsavedWork()
  {
     return plugin()
      .flatMap( p -> session().map( s -> getCachedRemoteUnsavedWork( s, p ) ) )
      .orElse( Collections.emptySet() );
  }

  @Override
  public boolean hasRemoteUnsavedWork()
  {
    return plugin()
      .flatMap( p -> session().map( s -> !getCachedRemoteUnsavedWork( s, p ).isEmpty() ) )
      .orElse( false );
  }

  @Override
  public void goToRemoteWork( IRemoteUnsavedWork remoteUnsavedWork, boolean groupWork )
  {
    plugin().ifPresent( p -> session().ifPresent( s -> p.goToRemoteWork( s, remoteUnsavedWork, groupWork ) ) );
  }

  @Override
  public Set<String> getKeepAliveUrls()
  {
    return plugin().flatMap( p -> session().map( p::getRemoteKeepAliveUrls ) ).orElse( Collections.emptySet() );
  }

  @Override
  public void exitCluster( String url )
  {
    plugin().ifPresent( p -> session().ifPresent( s -> p.leaveCluster( s, url ) ) );
  }

  private Set<IRemoteUnsavedWork> getCachedRemoteUnsavedWork( IMultiClusterSession session, IMultiClusterSessionPlugin plugin )
  {
    WebRequestWrapper request = request().getRequestWrapper();
    @SuppressWarnings("unchecked")
    Set<IRemoteUnsavedWork> cache = (Set<IRemoteUnsavedWork>) request.getAttribute( REMOTE_UNSAVED_WORK_CACHE_ATTRIBUTE );
    // The first call in a request asks the plugin and stores the result; later calls in that
    // request, including hasRemoteUnsavedWork, reuse it. If the plugin returns null, nothing is
    // cached and the next call asks again.
    if( cache == null )
    {
      cache = plugin.getRemoteUnsavedWork( session );
      request.setAttribute( REMOTE_UNSAVED_WORK_CACHE_ATTRIBUTE, cache );
    }
    return cache;
  }

  private Optional<IMultiClusterSessionPlugin> plugin()
  {
    try
    {
      // A PluginException from the lookup is logged and treated the same as a disabled plugin.
      if( Plugins.isEnabled( IMultiClusterSessionPlugin.class ) )
      {
        return Optional.of( Plugins.get( IMultiClusterSessionPlugin.class ) );
      }
    }
    catch( PluginException e )
    {
      PLLoggerCategory.SERVER.error( "Could not find unsaved work plugin", e );
    }
    return Optional.empty();
  }

  private Optional<IMultiClusterSession> session()
  {
    return Optional.ofNullable( request().getSession().getInstance( IMultiClusterSession.class ) );
  }

  private WebRequestInfo request()
  {
    WebRequestInfo request = PLDependencies.getWebController().getRequestInfo();
    if( request == null )
    {
      // When called through the proxy, this exception is logged and the method's fallback value is
      // returned.
      throw new IllegalStateException( "Unsaved work can only be accessed in the context of a web request" );
    }
    return request;
  }

  private static class UnsavedState
  {
    /**
     * Baseline used when the web session holds no previous snapshot.
     */
    private static final UnsavedState EMPTY = new UnsavedState( ImmutableMap.of() );

    private final Map<String, UnsavedLocationState> _locationsByKey;

    private UnsavedState( Map<String, UnsavedLocationState> locationsByKey )
    {
      _locationsByKey = locationsByKey;
    }

    private Set<String> keys()
    {
      return _locationsByKey.keySet();
    }

    private Set<Map.Entry<String, UnsavedLocationState>> entries()
    {
      return _locationsByKey.entrySet();
    }
    
    private UnsavedLocationState get( String key )
    {
      return _locationsByKey.get( key );
    }
  }

  private static class UnsavedLocationState
  {
    /**
     * One minute in milliseconds, 60000, used to bucket timestamps.
     */
    private static final long MINUTE_IN_MILLIS = Duration.ofMinutes( 1 ).toMillis();

    private final String _key;
    private final String _title;
    private final long _timeStamp;
    private final String _groupKey;
    private final String _groupTitle;

    private UnsavedLocationState( UnsavedWorkLocation location )
    {
      _key = location.getKey();
      _title = location.getTitle();
      _timeStamp = location.getTimeStamp();
      // An absent group key or title becomes null; Objects.equals in isEquivalentTo treats two
      // nulls as equal.
      _groupKey = location.getGroupKey().orElse( null );
      _groupTitle = location.getGroupTitle().orElse( null );
    }

    /**
     * Integer division buckets timestamps by minute: 120000 and 179999 both give 2 and match,
     * while 179999 and 180000 give 2 and 3 and differ. A null other is never equivalent.
     */
    private boolean isEquivalentTo( UnsavedLocationState other )
    {
      // Timestamps are only compared up to the minute level
      return other != null
        && _timeStamp / MINUTE_IN_MILLIS == other._timeStamp / MINUTE_IN_MILLIS
        && Objects.equals( _key, other._key )
        && Objects.equals( _title, other._title )
        && Objects.equals( _groupKey, other._groupKey )
        && Objects.equals( _groupTitle, other._groupTitle );
    }
  }

  private static class ExceptionHandlingProxy implements InvocationHandler
  {
    /**
     * Fallbacks by method name for the value-returning methods; hasRemoteUnsavedWork needs
     * Boolean.FALSE because null cannot be unboxed to its primitive return type.
     */
    private static final Map<String, Object> DEFAULT_RESULTS = ImmutableMap.of(
      "getRemoteUnsavedWork", Collections.emptySet(),
      "getKeepAliveUrls", Collections.emptySet(),
      "hasRemoteUnsavedWork", Boolean.FALSE
    );

    private final MultiClusterSessionTracker _delegate;

    public static MultiClusterSessionTracker wrap( MultiClusterSessionTracker delegate )
    {
      // The proxy implements only the MultiClusterSessionTracker interface, so it is usable only
      // through that type.
      return (MultiClusterSessionTracker) Proxy.newProxyInstance(
        delegate.getClass().getClassLoader(),
        new Class[]{ MultiClusterSessionTracker.class },
        new ExceptionHandlingProxy( delegate ) );
    }

    private ExceptionHandlingProxy( MultiClusterSessionTracker delegate )
    {
      _delegate = delegate;
    }

    @Override
    public Object invoke( Object proxy, Method method, Object[] args )
    {
      try
      {
        // Reflection wraps anything the delegate throws in InvocationTargetException.
        return method.invoke( _delegate, args );
      }
      catch( Exception e )
      {
        Throwable cause = e;
        if( e instanceof InvocationTargetException )
        {
          // Unwrapped so the log shows the delegate's own exception instead of the reflection
          // wrapper.
          cause = e.getCause();
        }

        PLLoggerCategory.UI.warn( "Failed to call method " + method.getName() + " on MultiClusterSessionTracker", cause );

        // Names missing from the map, such as the void methods, yield null.
        return DEFAULT_RESULTS.get( method.getName() );
      }
    }
  }
}
