/*
 * Logs users in and out by turning an HTTP request into an authentication source, authenticating
 * it through a plugin and storing the resulting service token in the common dependencies. login
 * builds the source with the source-creator plugin and calls logout to retire any authenticated
 * token. It then hands the source to authenticate, which maps the plugin's answer to a user and
 * checks that the user is active, unlocked and accepted by checkUserCanLogin. Both plugins are
 * created lazily with one shared lock, and stop or a type-system refresh clears them so later use
 * builds them again from the plugin configuration.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.InactiveUserException;
import gw.plugin.security.LockedCredentialException;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.LoginManager;
import com.elnovio.pl.system.service.LoginServiceAuthenticationServicePluginCallbackHandler;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.auth.DefaultAuthenticationSourceCreatorPlugin;
import com.elnovio.pl.web.auth.LoginHelper;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.TypeSystem;
import gw.plugin.security.AuthenticationServicePlugin;
import gw.plugin.security.AuthenticationSourceCreatorPlugin;
import gw.util.concurrent.LazyVar;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class LoginManagerImpl
  implements LoginManager, ITypeLoaderListener
{
  /*-- Typeloader-aware caches --*/
  private final Lock _lock;
  /**
   * Both lazy holders are built with the same lock that clearCaches holds while clearing them.
   */
  private final LazyVar<AuthenticationServicePlugin> _authService;
  private final LazyVar<AuthenticationSourceCreatorPlugin> _authSourceCreator;

  /**
   * Initializes the login manager instance.
   */
  public static void init() 
  {
    PLDependencies.setLoginManager(new LoginManagerImpl());
  }

  protected LoginManagerImpl()
  {
    // Registered as a weak reference, so the listener list by itself does not keep this manager
    // alive; refreshed then clears both cached plugins when types reload.
    TypeSystem.addTypeLoaderListenerAsWeakRef( this );

    _lock = new ReentrantLock();
    _authService = new LazyVar<AuthenticationServicePlugin>(_lock) {
      protected AuthenticationServicePlugin init() {
        return createAuthenticationServicePlugin();
      }
    };

    _authSourceCreator = new LazyVar<AuthenticationSourceCreatorPlugin>(_lock) {
      protected AuthenticationSourceCreatorPlugin init() {
        return createAuthenticationSourceCreatorPlugin();
      }
    };
  }

  public void login( HttpServletRequest request )
    throws LoginException
  {
    AuthenticationSource source = _authSourceCreator.get().createSourceFromHTTPRequest( request );
    // Logout runs before the empty user name check, so even a request without a user name drops
    // any authenticated token already in the context.
    logout();
    // A user name and password source with a null or empty user name ends the call here, leaving
    // the session unauthenticated; any other kind of source always goes on to authenticate.
    if( source instanceof UserNamePasswordAuthenticationSource && StringUtils.isEmpty( ((UserNamePasswordAuthenticationSource)source).getUsername() ) )
    {
      return;
    }
    ServiceToken token = authenticate( source );
    PLDependencies.getCommonDependencies().setServiceToken( token );
  }

  public ServiceToken authenticate( AuthenticationSource sourceData ) throws LoginException
  {
    // The plugin answers with a user public ID or null; null becomes a FailedLoginException, and
    // an ID with no matching user fails with a message that includes that ID.
    String userId = _authService.get().authenticate(sourceData);
    if( userId == null )
    {
      throw new FailedLoginException("Couldn't authenticate user");
    }
    UserBase user = PLDependencies.getUserFinder().findByPublicID(userId);
    if( user == null )
    {
      throw new FailedLoginException( "Couldn't authenticate user: AuthenticationServicePlugin returned invalid User publicId: " + userId );
    }
    // Set up before the active and locked checks, so it runs even for users those checks then
    // reject.
    LoginHelper.setupLoggingContext(user);
    // Inactivity is tested before locking, so a user who is both inactive and locked gets
    // InactiveUserException.
    if( !user.getCredential().isActive() )
    {
      throw new InactiveUserException("User " + user.getCredential().getUserName() + " is inactive");
    }

    if( user.getCredential().isLocked() )
    {
      throw new LockedCredentialException();
    }

    // Reached only for an existing, active and unlocked user; any LoginException thrown here stops
    // the token from being created.
    checkUserCanLogin( user );

    // The token is keyed by the user's internal ID, not the public ID the plugin returned.
    ServiceToken token = PLDependencies.getServiceTokenManager().createAuthenticatedToken( user.getId() );

    return token;
  }

  /**
   * Terminates the user's login session by replacing an authenticated
   * service token with a new unauthenticated one.
   */
  public void logout()
  {
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    // Only an authenticated token is replaced; a missing or already unauthenticated token is left
    // alone, so repeated calls change nothing.
    if ( serviceToken != null && serviceToken.isAuthenticatedUser() )
    {
      // Remove the old token to prevent it from being reused
      PLDependencies.getServiceTokenManager().removeToken( serviceToken );

      // Now, generate a new unauthenticated token and stick it into the context
      PLDependencies.getCommonDependencies().setServiceToken( PLDependencies.getServiceTokenManager().createUnathenticatedToken() );
    }
  }

  /**
   * Hook method for subclasses to implement server-side rules on who should
   * be allowed to log in.  At the time of this method call the credentials
   * of the user are valid.
   * @param user the user that is logging in
   * @throws LoginException thrown if the user should be denied access to the
   * system
   */
  protected void checkUserCanLogin( UserBase user )
      throws LoginException
  {
    // Do nothing
  }

  static AuthenticationServicePlugin createAuthenticationServicePlugin()
  {
    AuthenticationServicePlugin plugin;
    // Fails with a RuntimeException when the plugin configuration is absent, instead of quietly
    // falling back to the default plugin.
    if (PLDependencies.getPluginConfig() == null) throw new RuntimeException("PluginConfig not initialized");

    if( PLDependencies.getPluginConfig().isPluginEnabled( AuthenticationServicePlugin.class ) )
    {
      plugin = (AuthenticationServicePlugin)PLDependencies.getPluginConfig().getPlugin( AuthenticationServicePlugin.class );
    }
    else
    {
      plugin = new DefaultAuthenticationServicePlugin();
    }

    // The callback is set on whichever plugin was chosen, the configured one or the default.
    plugin.setCallback(new LoginServiceAuthenticationServicePluginCallbackHandler());

    return plugin;
  }

  static AuthenticationSourceCreatorPlugin createAuthenticationSourceCreatorPlugin()
  {
    AuthenticationSourceCreatorPlugin plugin;
    if (PLDependencies.getPluginConfig() == null) throw new RuntimeException("PluginConfig not initialized");

    if( PLDependencies.getPluginConfig().isPluginEnabled( AuthenticationSourceCreatorPlugin.class ) )
    {
      plugin = (AuthenticationSourceCreatorPlugin)PLDependencies.getPluginConfig().getPlugin( AuthenticationSourceCreatorPlugin.class );
    }
    else
    {
      plugin = new DefaultAuthenticationSourceCreatorPlugin();     
    }

    return plugin;
  }

  public void start() throws Exception {
    //Do nothing
  }

  public void stop() throws Exception {
    clearCaches();
  }

  private void clearCaches() {
    // The lock is held across both clears, so code taking the same lock sees both holders cleared
    // together rather than one at a time.
    _lock.lock();
    try {
      _authService.clear();
      _authSourceCreator.clear();
    } finally {
      _lock.unlock();
    }
  }

  /**
   * Single type events are ignored, and null means there is no follow-up work; only a full refresh
   * clears the plugins.
   */
  public Runnable createdType(String fullyQualifiedTypeName)
  {
    return null;  
  }

  public void deletedType(String fullyQualifiedTypeName)
  {
  }

  public void refreshedType(IType type, boolean changed)
  {

  }

  public void refreshed()
  {
    clearCaches();
  }

}
