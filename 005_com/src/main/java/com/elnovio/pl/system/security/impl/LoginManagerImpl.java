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

import org.apache.commons.lang.StringUtils;

/**
 * Registered as a type-system listener so that a type refresh throws away the cached plugins and
 * the next login builds them again.
 */
@SuppressWarnings({"InstantiableNonStaticInnerClassInSerializableClass"})
public class LoginManagerImpl extends AbstractTypeSystemListener implements LoginManager {

  public static final String REST_AUTHENTICATION_SERVICE_PLUGIN_NAME = "RestAuthenticationServicePlugin";
  // One reentrant lock is shared by all three lazy values. _restAuthService's init can call
  // _authService.get() on the same lock, and clearCaches can reset all three as a unit.
  private final Lock _lock;
  private final LockingLazyVar<AuthenticationServicePlugin> _authService;
  private final LockingLazyVar<AuthenticationServicePlugin> _restAuthService;
  private final LockingLazyVar<AuthenticationSourceCreatorPlugin> _authSourceCreator;

  public static void init() {
    PLDependencies.setLoginManager(new LoginManagerImpl());
  }

  protected LoginManagerImpl() {
    // The listener is added as a weak reference, so this registration alone does not keep the
    // instance reachable.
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
        // if no plugin is specified just return the default authentication service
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

  // The source is built from the request before logout, so a failure there leaves the current
  // login untouched. A username/password source with an empty username keeps the unauthenticated
  // token that logout installed.
  public void login(HttpServletRequest request)
      throws LoginException {
    AuthenticationSourceCreatorPlugin authSourceCreator = _authSourceCreator.get();
    AuthenticationSource source = authSourceCreator.createSourceFromHTTPRequest(request);
    // log out anybody previously logged in
    logout();
    if (source instanceof UserNamePasswordAuthenticationSource &&
        StringUtils.isEmpty( ((UserNamePasswordAuthenticationSource) source).getUsername())) {
      // undauthenticated user logged in; everything is fine
    }
    else {
      // Only a successful authentication replaces the unauthenticated token left by logout. If it
      // throws, the request stays logged out.
      ServiceToken token = authenticate(source);
      PLDependencies.getCommonDependencies().setServiceToken(token);
      // touch returns the token timeout in seconds, and the HTTP session idle limit is set to the
      // same value.
      int timeoutSecs = PLDependencies.getServiceTokenManager().touch(token);
      request.getSession().setMaxInactiveInterval(timeoutSecs);
    }
  }

  // Returns the token without storing it; only login stores it in the common dependencies.
  public ServiceToken authenticate(AuthenticationSource sourceData) throws LoginException {
    String userId = authenticateButDoNotLogin(sourceData);
    return authenticateImpl(userId);
  }

  // Uses the REST plugin, which is the main plugin unless one is registered under
  // REST_AUTHENTICATION_SERVICE_PLUGIN_NAME. The user checks are the same.
  public ServiceToken restAuthenticate(AuthenticationSource sourceData) throws LoginException {
    String userId = _restAuthService.get().authenticate(sourceData);
    return authenticateImpl(userId);
  }

  // Check order is null id, unknown public id, inactive, locked, then the subclass hook. A token
  // is created only after all of them pass.
  private ServiceToken authenticateImpl(String userId) throws LoginException {
    //This will happen if the AuthenticationServicePlugin serivce returns a null User token (contract violation)
    if (userId == null) {
      throw new FailedLoginException("Couldn't authenticate user");
    }
    User user = PLDependencies.getUserFinder().findByPublicID(userId);
    //This will happen if the AuthenticationServicePlugin serivce returns a User publicId that we can't find (contract violation)
    if (user == null) {
      throw new FailedLoginException("Couldn't authenticate user: AuthenticationServicePlugin returned invalid User publicId: " + userId);
    }
    // This runs before the status checks, so the logging context is already set when one of them
    // throws.
    LoginHelper.setupLoggingContext(user);
    if (!user.getCredential().isActive()) {
      throw new InactiveUserException("User " + user.getCredential().getUserName() + " is inactive");
    }
    
    if (user.getCredential().isLocked()) {
      throw new LockedCredentialException();
    }
    
    // allow subclass to determine of user is allowed to log in
    checkUserCanLogin(user);
    ServiceToken token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(user);
    return token;
  }

  
  /**
   * Do the actual login but don't store the resulting ServiceToken in the HttpServletRequest.
   * This is useful for web service APIs which take a username/password on every request.
   */
  public String authenticateButDoNotLogin(AuthenticationSource sourceData) throws LoginException {
    return _authService.get().authenticate(sourceData);
  }

  // Does nothing when there is no token or the token is not for an authenticated user. Otherwise
  // the token is removed and replaced by a fresh unauthenticated one.
  public void logout() {
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    if (serviceToken != null && serviceToken.isAuthenticatedUser()) {
      PLDependencies.getServiceTokenManager().removeToken(serviceToken);
      PLDependencies.getCommonDependencies().setServiceToken(
          PLDependencies.getServiceTokenManager().createUnauthenticatedToken());
    }
  }

  /**
   * LoginManagerImpl isn't an interface nor is it final, so this maintains a clean separation between the
   * interface for LoginManager and a way for subclasses to make a policy decision about if user can login
   * or if the specific login attempt is allowed.
   * @param user
   */
  protected void checkUserCanLogin(User user) throws LoginException {
    // default implementation is to let any user log in with any policy
  }

  // Fails fast if plugin config is not set up. With no configured plugin the default is used, and
  // either way the login callback is attached.
  static AuthenticationServicePlugin createAuthenticationServicePlugin() {
    if (PLDependencies.getPluginConfig() == null) {
      throw new RuntimeException("PluginConfig not initialized");
    }
    AuthenticationServicePlugin plugin;
    if (PLDependencies.getPluginConfig().isPluginEnabled(AuthenticationServicePlugin.class)) {
      plugin = PLDependencies.getPluginConfig().getPlugin(AuthenticationServicePlugin.class);
    }
    else {
      // if no plugin is specified just return the default authentication service
      plugin = new DefaultAuthenticationServicePlugin();
    }
    plugin.setCallback(new LoginServiceAuthenticationServicePluginCallbackHandler());
    return plugin;
  }

   // When no named REST plugin is enabled, this returns the same instance as _authService. That
   // instance already has its callback, which is why the callback is set only on the named plugin.
   private AuthenticationServicePlugin createRestAuthenticationServicePlugin() {
    if (PLDependencies.getPluginConfig() == null) {
      throw new RuntimeException("PluginConfig not initialized");
    }
    if (PLDependencies.getPluginConfig().isPluginEnabled(REST_AUTHENTICATION_SERVICE_PLUGIN_NAME)) {
      AuthenticationServicePlugin plugin = (AuthenticationServicePlugin) PLDependencies.getPluginConfig().getPlugin(REST_AUTHENTICATION_SERVICE_PLUGIN_NAME);
      plugin.setCallback(new LoginServiceAuthenticationServicePluginCallbackHandler());
      return plugin;
    }
    else {
      return _authService.get();
    }
  }

  // There is no default source creator. If the plugin is not enabled this throws, so every call to
  // login fails.
  static AuthenticationSourceCreatorPlugin createAuthenticationSourceCreatorPlugin() {
    if (PLDependencies.getPluginConfig() == null) {
      throw new RuntimeException("PluginConfig not initialized");
    }
    if (PLDependencies.getPluginConfig().isPluginEnabled(AuthenticationSourceCreatorPlugin.class)) {
      AuthenticationSourceCreatorPlugin plugin = PLDependencies.getPluginConfig().getPlugin(AuthenticationSourceCreatorPlugin.class);
      return plugin;
    }
    else {
      throw new RuntimeException(AuthenticationSourceCreatorPlugin.class.getSimpleName() + " plugin is not enabled");
    }
  }

  public void start() throws Exception {
  }

  public void stop() throws Exception {
    clearCaches();
  }

  // The lock is held across all three clears so no lazy init can run between them and cache a mix
  // of old and new plugins.
  private void clearCaches() {
    _lock.lock();
    try {
      _authService.clear();
      _restAuthService.clear();
      _authSourceCreator.clear();
    }
    finally {
      _lock.unlock();
    }
  }

  public void refreshedTypes(RefreshRequest refreshRequest) {
    // do nothing
  }

  // Clears the cached plugins whenever the type system is refreshed
  public void refreshed() {
    clearCaches();
  }
}
