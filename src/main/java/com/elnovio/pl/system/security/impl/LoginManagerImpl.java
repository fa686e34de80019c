/*
 * Authenticates users and manages the service token for the current context, resolving the
 * authentication plugins lazily from plugin configuration. login turns an HTTP request into an
 * AuthenticationSource through the source creator plugin and logs out any prior authenticated
 * token. It then passes the source through authenticate and authenticateImpl to obtain a token,
 * and sets the HTTP session timeout from the token manager. The three plugin holders share one
 * lock and are cleared on stop or whenever the type system refreshes, so the next use recreates
 * them from current configuration.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.LoginManager;
import com.elnovio.pl.system.service.LoginServiceAuthenticationServicePluginCallbackHandler;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.auth.LoginHelper;

import entity.User;

import gw.lang.reflect.AbstractTypeSystemListener;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;
import gw.plugin.security.AuthenticationServicePlugin;
import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.AuthenticationSourceCreatorPlugin;
import gw.plugin.security.InactiveUserException;
import gw.plugin.security.LockedCredentialException;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import gw.util.concurrent.LockingLazyVar;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class LoginManagerImpl extends AbstractTypeSystemListener implements LoginManager {

  public static final String REST_AUTHENTICATION_SERVICE_PLUGIN_NAME = "RestAuthenticationServicePlugin";

  /**
   * Guards all three lazy plugin holders and clearCaches; being reentrant matters because the REST
   * plugin's initializer can fall back to _authService.get() on the same thread.
   */
  private final Lock _lock;

  private final LockingLazyVar<AuthenticationServicePlugin> _authService;
  private final LockingLazyVar<AuthenticationServicePlugin> _restAuthService;
  private final LockingLazyVar<AuthenticationSourceCreatorPlugin> _authSourceCreator;

  public static void init() {
    PLDependencies.setLoginManager(new LoginManagerImpl());
  }

  protected LoginManagerImpl() {
    // Registering as a type-system listener is what makes refreshed() clear the cached plugins
    // after a type refresh.
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);

    _lock = new ReentrantLock();

    _authService = new LockingLazyVar<AuthenticationServicePlugin>(_lock) {
      @Override
      protected AuthenticationServicePlugin init() {
        return createAuthenticationServicePlugin();
      }
    };

    _restAuthService = new LockingLazyVar<AuthenticationServicePlugin>(_lock) {
      @Override
      protected AuthenticationServicePlugin init() {
        return createRestAuthenticationServicePlugin();
      }
    };

    _authSourceCreator = new LockingLazyVar<AuthenticationSourceCreatorPlugin>(_lock) {
      @Override
      protected AuthenticationSourceCreatorPlugin init() {
        return createAuthenticationSourceCreatorPlugin();
      }
    };
  }

  @Override
  public void login(HttpServletRequest request) throws LoginException {
    // Fails with a RuntimeException when no source creator plugin is enabled, since there is no
    // default.
    final AuthenticationSource source = _authSourceCreator.get().createSourceFromHTTPRequest(request);

    // Logout happens before the username check, so a request with an empty username still ends
    // with any earlier authenticated token removed.
    logout();

    // An empty username is not an error: the method returns normally and the context keeps the
    // token logout left.
    if (source instanceof UserNamePasswordAuthenticationSource &&
        StringUtils.isEmpty(((UserNamePasswordAuthenticationSource) source).getUsername())) {
      return;  // not authenticated
    }

    // Any failure here throws a LoginException subtype before a new token is set.
    final ServiceToken token = authenticate(source);
    PLDependencies.getCommonDependencies().setServiceToken(token);
    // touch returns the token timeout in seconds, used as the session's inactivity limit so the
    // HTTP session and token expire together.
    int timeoutSecs = PLDependencies.getServiceTokenManager().touch(token);
    HttpSession session = request.getSession();
    session.setMaxInactiveInterval(timeoutSecs);
    PLDependencies.getMultiClusterSessionTracker().getOrCreateSession();
  }

  @Override
  public ServiceToken authenticate(AuthenticationSource sourceData) throws LoginException {
    final String userId = authenticateButDoNotLogin(sourceData);
    return authenticateImpl(userId);
  }

  @Override
  public ServiceToken restAuthenticate(AuthenticationSource sourceData) throws LoginException {
    // Uses the REST plugin, which is the same instance as the standard plugin when no REST plugin
    // is enabled.
    final String userId = _restAuthService.get().authenticate(sourceData);
    return authenticateImpl(userId);
  }

  /**
   * returns an authenticated service token
   */
  private ServiceToken authenticateImpl(String userId) throws LoginException {
    // A null user ID from the plugin is how a failed authentication is reported.
    if (userId == null) {
      throw new FailedLoginException("Couldn't authenticate user");
    }

    final User user = PLDependencies.getUserFinder().findByPublicID(userId);
    if (user == null) {
      throw new FailedLoginException("Couldn't authenticate user: AuthenticationServicePlugin returned invalid User publicId: " + userId);
    }

    // The logging context is set before the checks below, so it is in place even when they throw.
    LoginHelper.setupLoggingContext(user);

    // Checks run in a fixed order: inactive, then locked, then the subclass hook; only a user
    // passing all three gets a token.
    if (!user.getCredential().isActive()) {
      throw new InactiveUserException("User " + user.getCredential().getUserName() + " is inactive");
    }

    if (user.getCredential().isLocked()) {
      throw new LockedCredentialException();
    }

    checkUserCanLogin(user);

    return PLDependencies.getServiceTokenManager().createAuthenticatedToken(user);
  }

  @Override
  public String authenticateButDoNotLogin(AuthenticationSource sourceData) throws LoginException {
    return _authService.get().authenticate(sourceData);
  }

  @Override
  public void logout() {
    final ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    // Null or unauthenticated tokens are left alone, so calling logout twice is harmless.
    if (serviceToken != null && serviceToken.isAuthenticatedUser()) {
      PLDependencies.getServiceTokenManager().removeToken(serviceToken);
      PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createUnauthenticatedToken());
    }
  }

  /**
   * Hook for subclasses; the default accepts every user, and an override refuses login by throwing
   * a LoginException.
   */
  protected void checkUserCanLogin(User user) throws LoginException { }

  /**
   * Uses the configured plugin when enabled, otherwise a DefaultAuthenticationServicePlugin; the
   * callback handler is attached to whichever is returned.
   */
  static AuthenticationServicePlugin createAuthenticationServicePlugin() {
    AuthenticationServicePlugin plugin;

    if (PLDependencies.getPluginConfig() == null) {
      throw new RuntimeException("PluginConfig not initialized");
    } else if (PLDependencies.getPluginConfig().isPluginEnabled(AuthenticationServicePlugin.class)) {
      plugin = PLDependencies.getPluginConfig().getPlugin(AuthenticationServicePlugin.class);
    } else {
      plugin = new DefaultAuthenticationServicePlugin();
    }

    plugin.setCallback(new LoginServiceAuthenticationServicePluginCallbackHandler());

    return plugin;
  }

  /**
   * The REST plugin is looked up by name rather than class; when it is not enabled this returns
   * the shared standard plugin, initializing it if needed.
   */
  private AuthenticationServicePlugin createRestAuthenticationServicePlugin() {
    if (PLDependencies.getPluginConfig() == null) {
      throw new RuntimeException("PluginConfig not initialized");
    } else if (PLDependencies.getPluginConfig().isPluginEnabled(REST_AUTHENTICATION_SERVICE_PLUGIN_NAME)) {
      AuthenticationServicePlugin plugin = (AuthenticationServicePlugin) PLDependencies.getPluginConfig().getPlugin(REST_AUTHENTICATION_SERVICE_PLUGIN_NAME);
      plugin.setCallback(new LoginServiceAuthenticationServicePluginCallbackHandler());
      return plugin;
    }

    return _authService.get();
  }

  /**
   * Unlike the authentication service, there is no default: a disabled plugin throws, which makes
   * login fail.
   */
  static AuthenticationSourceCreatorPlugin createAuthenticationSourceCreatorPlugin() {
    if (PLDependencies.getPluginConfig() == null) {
      throw new RuntimeException("PluginConfig not initialized");
    } else if (PLDependencies.getPluginConfig().isPluginEnabled(AuthenticationSourceCreatorPlugin.class)) {
      return PLDependencies.getPluginConfig().getPlugin(AuthenticationSourceCreatorPlugin.class);
    } else {
      throw new RuntimeException(AuthenticationSourceCreatorPlugin.class.getSimpleName() + " plugin is not enabled");
    }
  }


  @Override
  public void start() throws Exception {
  }

  @Override
  public void stop() throws Exception {
    clearCaches();
  }

  ///////////////////////////////////////////////////////////////////////////
  // AbstractTypeSystemListener implementation
  ///////////////////////////////////////////////////////////////////////////
  public void refreshedTypes(RefreshRequest request) {
  }

  public void refreshed() {
    clearCaches();
  }

  /**
   * Holding the lock makes the three clears one step with respect to plugin initialization, so no
   * holder is cleared in the middle of an init.
   */
  private void clearCaches() {
    _lock.lock();
    try {
      _authService.clear();
      _restAuthService.clear();
      _authSourceCreator.clear();
    } finally {
      _lock.unlock();
    }
  }
}
