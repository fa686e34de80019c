/*
 * Keeps service sessions in an in-memory map from session id to a context that holds the token,
 * its timeout, its last activity time, an active flag and the session attributes. Tokens are added
 * when they are created; every lookup goes through getSessionContext, which evicts an expired
 * context or refreshes its activity time. start must run before tokens are created, because it
 * fixes the default timeout and launches the Reaper thread that periodically drops expired
 * contexts. stop clears the map and cancels the thread. Compound operations lock the synchronized
 * map itself so they stay consistent with each other and with the Reaper.
 */
package com.elnovio.pl.system.service.context;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.InvalidSessionException;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;

import entity.User;

import gw.api.system.PLConfigParameters;
import gw.api.system.cluster.UserSessionInfo;
import gw.api.util.DateUtil;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It provides the facility to store data in a hash and its lifecycle can be changed from the current request
 */
public class ServiceTokenManagerImpl implements ServiceTokenManager {

  /**
   * Creates the singleton only once; later calls reuse it and register it again. It does not call
   * start.
   */
  public static void init() {
    // create the singleton instance
    if (_instance == null) {
      _instance = new ServiceTokenManagerImpl(null /* timeoutOverride */);
    }

    // install the instance into the dependencies
    PLDependencies.setServiceTokenManager(_instance);
  }
  /**
   * The synchronized map uses itself as its lock, so the blocks below that iterate or check and
   * then modify synchronize on this same object.
   */
  private final Map<String,SessionContext> _sessionContextBySessionId =
          Collections.synchronizedMap(new HashMap<String, SessionContext>());
  /**
   * When null, the default timeout is read from configuration in start.
   */
  private final Integer _timeoutOverride;
  /**
   * This stays 0 until start runs, so a token stored earlier expires as soon as the clock moves
   * past its creation time.
   */
  private int _defaultTimeout;
  private Reaper _reaper;

  public ServiceTokenManagerImpl(Integer timeoutOverride) {
    _timeoutOverride = timeoutOverride;
  }

  /**
   * Lookup goes through getSessionContext, so an expired session is removed here and reported as
   * invalid, and a live one is touched.
   */
  public ServiceToken unlockToken(String sessionId) throws InvalidSessionException {
    // get the token from the session
    ServiceToken token = getToken(sessionId);
    if (token == null) {
      throw new InvalidSessionException("SessionId is not valid: " + sessionId);
    }
    return token;
  }

  public ServiceToken createAuthenticatedToken(Key userId) {
    ServiceToken token = new ServiceToken();
    // setup the user id in order to create an authenticated token
    token.setUserID(userId);
    // create a new token for this request
    storeToken(token);
    return token;
  }

  public ServiceToken createAuthenticatedToken(User user) {
    ServiceToken token = new ServiceToken();
    // setup the user id in order to create an authenticated token
    token.setUserID(user.getID());
    // create a new token for this request
    storeToken(token, user.getSessionTimeoutSecs() != null ? user.getSessionTimeoutSecs() : _defaultTimeout);
    return token;
  }

  public ServiceToken createUnauthenticatedToken() {
    ServiceToken token = new ServiceToken();
    // create a new token for this request
    storeToken(token);
    return token;
  }

  public void removeToken(ServiceToken token) {
    if (token != null) {
      _sessionContextBySessionId.remove(token.getSessionID());
    }
  }

  /**
   * Unknown or expired sessions raise InvalidServiceTokenException; a successful lookup also
   * refreshes the session's activity time, as in the two attribute methods below.
   */
  public void setSessionAttribute(ServiceToken token, String key, Object value) {
    SessionContext session= getSessionContext(token.getSessionID());
    if (session == null) {
      throw new InvalidServiceTokenException();
    }
    session.put(key, value);
  }
  
  public Object getSessionAttribute(ServiceToken token, String key) {
    SessionContext session = getSessionContext(token.getSessionID());
    if (session == null) {
      throw new InvalidServiceTokenException();
    }
    return session.get(key);
  }
  
  public boolean hasSessionAttribute(ServiceToken token, String strAttr) {
    SessionContext session = getSessionContext(token.getSessionID());
    if (session == null) {
      throw new InvalidServiceTokenException();
    }
    
    return session.containsKey(strAttr);
  }

  /**
   * The current time is read before taking the lock. The read, the expiry check, the removal and
   * the touch all happen under one lock, so the Reaper cannot remove the context partway through.
   * Each successful lookup resets the idle clock and sets the context active again.
   */
  private SessionContext getSessionContext(String sessionId) {
    long nowTime = DateUtil.currentDate().getTime();
    synchronized (_sessionContextBySessionId) {
      SessionContext sessionContext = _sessionContextBySessionId.get(sessionId);
      if (sessionContext == null) {
        return null;
      }
      if (sessionContext.isExpired(nowTime)) {
        _sessionContextBySessionId.remove(sessionId);
        return null;
      }
      sessionContext.touch(nowTime);
      return sessionContext;
    }
  }

  public void reapExpiredServiceTokens() {
    long nowTime = DateUtil.currentDate().getTime();
    synchronized (_sessionContextBySessionId) {
      // Iterating the entry set of a synchronized map requires holding its lock, which this block
      // does.
      _sessionContextBySessionId.entrySet().removeIf(entry -> entry.getValue().isExpired(nowTime));
    }
  }

  public ServiceToken[] getActiveServiceTokens() {
    List<ServiceToken> serviceTokenList = new ArrayList<ServiceToken>();
    long nowTime = DateUtil.currentDate().getTime();
    synchronized (_sessionContextBySessionId) {
      for (SessionContext context : _sessionContextBySessionId.values()) {
        // Expired contexts are skipped but left in place for a later lookup or reap to remove.
        if (!context.isExpired(nowTime)) {
          serviceTokenList.add(context.getToken());
        }
      }
    }
    return Iterables.toArray(serviceTokenList, ServiceToken.class);
  }

  @Override
  public UserSessionInfo[] getActiveUserSessions() {
    Key sysUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    Multimap<Key, Long> lastActivityTimes = ArrayListMultimap.create();
    long nowTime = DateUtil.currentDate().getTime();
    synchronized (_sessionContextBySessionId) {
      for (SessionContext context : _sessionContextBySessionId.values()) {
        if (!context.isExpired(nowTime) && context.isActive()) {
          ServiceToken token = context.getToken();
          //Don't include system user sessions.
          if (token.isAuthenticatedUser() && !token.getUserID().equals(sysUserId)) {
            lastActivityTimes.put(context.getToken().getUserID(), context.getLastActivity());
          }
        }
      }
    }
    List<UserSessionInfo> userSessionInfoList = new ArrayList<UserSessionInfo>();
    // The report is grouped by user. For example, a user with two sessions last active at 1000 and
    // 5000 gives a count of 2 and a last activity of Date(5000).
    for (Map.Entry<Key, Collection<Long>> entry : lastActivityTimes.asMap().entrySet()) {
      int sessionCount = entry.getValue().size();
      long lastActivity = Ordering.natural().max(entry.getValue());
      userSessionInfoList.add(new UserSessionInfo(entry.getKey(), sessionCount, new Date(lastActivity)));
    }
    return Iterables.toArray(userSessionInfoList, UserSessionInfo.class);
  }

  public void suspendTokenTimeout(ServiceToken token) {
    synchronized (_sessionContextBySessionId) {
      // Sets the never-expires flag so isExpired returns false until resume; the session must
      // still be in the map.
      _sessionContextBySessionId.get(token.getSessionID()).suspendTimeout();
    }
  }

  public void resumeTokenTimeout(ServiceToken token) {
    synchronized (_sessionContextBySessionId) {
      // The touch happens while the never-expires flag is still set, so the context passes the
      // expiry check and its idle clock restarts at now. The resumed session then gets a full
      // timeout instead of being measured from the time it was suspended.
      touch(token);
      SessionContext sessionContext = _sessionContextBySessionId.get(token.getSessionID());
      if (sessionContext != null) {
        sessionContext._neverExpires = false;
      }
    }
  }

  public int touch(@NotNull ServiceToken token) {
    SessionContext sessionContext = getSessionContext(token.getSessionID());
    // A missing or expired session yields the default timeout here, whereas touchIfActive returns
    // -1.
    return sessionContext == null ? _defaultTimeout : sessionContext.getTimeoutSecs();
  }

  public int touchIfActive(@NotNull ServiceToken token) {
    SessionContext sessionContext = getSessionContext(token.getSessionID());
    return sessionContext == null ? -1 : sessionContext.getTimeoutSecs();
  }

  public boolean isActive(@NotNull ServiceToken token) {
    // Unlike the touch methods, this neither refreshes nor evicts; a single get on the
    // synchronized map needs no outer lock.
    SessionContext sessionContext = _sessionContextBySessionId.get(token.getSessionID());
    return sessionContext != null && !sessionContext.isExpired(DateUtil.currentDate().getTime());
  }

  @Override
  public void markAsInactive(Iterable<UserSessionInfo> sessions) {
    Map<Key, Long> lastActivities = new HashMap<Key, Long>();
    for (UserSessionInfo session : sessions) {
      // One time is kept per user id; if a user appears twice, the later entry wins.
      lastActivities.put(session.getUserId(), session.getLastActivity().getTime());
    }
    synchronized (_sessionContextBySessionId) {
      for (SessionContext context : _sessionContextBySessionId.values()) {
        Long lastActivity = lastActivities.get(context.getToken().getUserID());
        // A context touched after the snapshot has a later activity time and stays active.
        // Contexts of users absent from the list are skipped.
        if (lastActivity != null && context.getLastActivity() <= lastActivity) {
          context.markAsInactive();
        }
      }
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Lifecycle methods
  //////////////////////////////////////////////////////////////////////

  public void start() {
    // Precedence: the constructor override, then the configured parameter, then 3 hours (10,800 s)
    // when there is no configuration.
    if (_timeoutOverride == null) {
      // get the default session timeout
      SystemConfiguration config = ServerDependencies.getSystemConfiguration();
      if (config != null) {
        _defaultTimeout = config.getParameterValue(PLConfigParameters.SessionTimeoutSecs).intValue();
      } else {
        _defaultTimeout = 3 * 3600; // 3 hours
      }
    } else {
      _defaultTimeout = _timeoutOverride.intValue();
    }
    // The reap interval equals the default timeout in seconds, so an expired context can stay in
    // the map for up to about one more interval. Any lookup in that time still evicts it.
    _reaper = new Reaper(_defaultTimeout);
  }

  public void stop() {
    // All sessions are dropped, so every existing token becomes invalid.
    _sessionContextBySessionId.clear();
    if (_reaper != null) {
      _reaper.cancel();
      _reaper = null;
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Internal methods
  //////////////////////////////////////////////////////////////////////

  ServiceToken getToken(String sessionId) {
    SessionContext sessionContext = getSessionContext(sessionId);
    if (sessionContext != null) {
      return sessionContext.getToken();
    }
    return null;
  }

  void storeToken(ServiceToken token) {
    storeToken(token, _defaultTimeout);
  }

  void storeToken(ServiceToken token, int timeout) {
    // A context already stored under the same session id is replaced, and its attributes are lost.
    _sessionContextBySessionId.put(token.getSessionID(), new SessionContext(token, timeout));
  }

  //////////////////////////////////////////////////////////////////////
  // Helper classes
  //////////////////////////////////////////////////////////////////////

  private static class SessionContext extends HashMap<String,Object> {
    /**
     * The context is itself the attribute map used by the session attribute methods; these fields
     * add expiry and activity tracking to it.
     */
    private final ServiceToken _token;
    private final int _timeoutSecs;
    /**
     * Set by suspendTimeout and cleared only by resumeTokenTimeout.
     */
    private boolean _neverExpires;
    private long _lastActivity;
    /**
     * Independent of expiry: markAsInactive clears it and the next touch sets it again.
     */
    private boolean _active;

    public ServiceToken getToken() {
      return _token;
    }

    public SessionContext(ServiceToken token, int timeout) {
      _token = token;
      _timeoutSecs = timeout;

      touch(DateUtil.currentDate().getTime());
    }

    public boolean isExpired(long currentTime) {
      // The check is strictly after the window. For example, with a timeout of 1800 and last
      // activity at 1,000,000, the context expires once the current time exceeds 2,800,000.
      return !_neverExpires && _lastActivity + _timeoutSecs * 1000 < currentTime;
    }

    public long getLastActivity() {
      return _lastActivity;
    }

    public boolean isActive() {
      return _active;
    }

    public void touch(long currentTime) {
      _lastActivity = currentTime;
      _active = true;
    }

    public void markAsInactive() {
      _active = false;
    }

    public void suspendTimeout() {
      _neverExpires = true;
    }

    public int getTimeoutSecs() {
      return _timeoutSecs;
    }
  }

  public class Reaper extends Thread {
    private int _runTime;
    private volatile boolean _shutdown = false;

    public Reaper(int runTime) {
      super("ServiceTokenReaper");
      _runTime = runTime;

      // As a daemon, the thread does not keep the JVM alive, and the constructor starts it right
      // away.
      setDaemon(true);
      start();
    }

    public void run() {
      while (!_shutdown) {
        innerRun();
      }
    }

    private void innerRun() {
      try {
        // The thread sleeps first, so the first reap happens one interval after start.
        Thread.sleep(_runTime * 1000);
        reapExpiredServiceTokens();
      } catch (InterruptedException e) {
        // interrupted by cancel(); the run loop checks the shutdown flag
      } catch (Throwable t) {
        // Any other error is logged and the loop continues, so one failed reap does not stop the
        // thread.
        Logger logger = LoggerFactory.getLogger(this.getClass().getName());
        logger.error("Error happened in ServiceTokenReaper thread", t);
      }
    }

    public void cancel() {
      _shutdown = true;
      // The interrupt wakes the sleep so the loop sees the volatile shutdown flag promptly.
      interrupt();
    }
  }

  /**
   * Set once by init and read through the static registration there.
   */
  private static volatile ServiceTokenManagerImpl _instance;
}
