/*
 * Logs a user in or out for the current web request and manages the log4j MDC entries used to tag
 * log lines. login puts the credentials into request attributes and passes the request to the
 * LoginManager. On success it logs the user and marks localization as refreshed; on a
 * LoginException it logs the failure and rethrows. logout calls the static logoutSession, which
 * ends the LoginManager session, clears the MDC keys and invalidates the HTTP session; logout then
 * clears the login cookies and, if given a URI, navigates to a new entry point.
 */
package com.elnovio.pl.web.auth;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.LoginManager;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.EntryPoint;

import gw.api.util.LoginForm;
import entity.User;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.MDC;

public class LoginHelper
{
	/**
	 * Set once by a constructor: the public one takes it from PLDependencies, the package-private
	 * one takes it from the caller.
	 */
	private LoginManager _loginManager;
	public static final String USERNAME_ATTR = "username";
	public static final String PASSWORD_ATTR = "password";

	public LoginHelper()
	{
		_loginManager = PLDependencies.getLoginManager();
	}

	/**
	 * Package-private, so code in this package can supply its own LoginManager instead of the one
	 * from PLDependencies.
	 */
	LoginHelper( LoginManager loginManager )
	{
		_loginManager = loginManager;
	}

	public void login( String username, String password ) throws LoginException
	{
		HttpServletRequest request = PLDependencies.getWebController().getRequest().getRequest();
		// A null username or password becomes an empty string, so both attributes are always set
		// before the request goes to the LoginManager.
		request.setAttribute( USERNAME_ATTR, username == null ? "" : username );
		request.setAttribute( PASSWORD_ATTR, password == null ? "" : password );
		try
		{
			_loginManager.login( request );

			if( PLLoggerCategory.USER.isInfoEnabled() )
			{
				HttpSession session = request.getSession();
				// The current user is read only after _loginManager.login has returned without
				// throwing.
				User user = PLDependencies.getCommonDependencies().getCurrentUser();
				PLLoggerCategory.USER.info( "Login user=" + user.getID() + " '" + username + "' from " + request.getRemoteAddr() +
											" session=" + session.getId() );
			}

			RequestAttributeUtil.setLocalizationRefreshed();
		}
		catch( LoginException e )
		{
			// Caught and rethrown only for logging purposes.

			if( PLLoggerCategory.USER.isInfoEnabled() )
			{
				HttpSession session = request.getSession();
				// A failed attempt is logged only when a username was passed in, but the exception
				// is rethrown in every case.
				if( username != null )
				{
					PLLoggerCategory.USER.info( "Login attempt failed for user '" + username + "' from " + request.getRemoteAddr() +
												" session=" + session.getId() + ": " + e.getClass().getSimpleName() );
				}
			}
			throw e;
		}
	}

	public void logout( String newEntryPointURI )
	{
		logoutSession( PLDependencies.getWebController().getRequestInfo(), _loginManager );
		LoginForm.clearLoginCookies();

		// Wipe the breadcrumbs and specifically go to a new EP
		if( !StringUtils.isEmpty( newEntryPointURI ) )
		{
			EntryPoint entry = EntryPoint.createEntryPoint( newEntryPointURI, true );
			PLDependencies.getNavigator().goStartLocation( entry );
		}
	}

	/**
	 * Order matters: the user is logged while still current, before loginManager.logout, and the
	 * session is invalidated last, after the MDC keys are removed.
	 */
	public static void logoutSession( WebRequestInfo requestInfo, LoginManager loginManager )
	{
		if( PLLoggerCategory.USER.isInfoEnabled() )
		{
			User user = PLDependencies.getCommonDependencies().getCurrentUser();
			if( user != null )
			{
				PLLoggerCategory.USER.info(
					"Logging out user=" + user.getID() + " '" + user.getCredential().getUserName() + "'" );
			}
		}
		RequestAttributeUtil.setLocalizationRefreshed();
		loginManager.logout();
		removeLoggingContext();

		// getSession(false) does not create a new session just to invalidate it; a request with no
		// session is left alone.
		HttpSession httpSession = requestInfo.getRequestWrapper().getRequest().getSession( false );
		if( httpSession != null )
		{
			httpSession.invalidate();
		}
	}

	public static void settupLoggingContext( HttpSession session )
	{
		MDC.put( "server", PLDependencies.getEnvironment().getServerId() );
		MDC.put( "session", session.getId() );
	}

	public static void setupLoggingContext( User user )
	{
		// A null user adds no MDC entries.
		if( user != null )
		{
			MDC.put( "user", user.getID() );
			MDC.put( "userID", user.getCredential().getUserName() );
			MDC.put( "userName", user.getDisplayName() );
		}
	}

	/**
	 * Removes all five keys put by settupLoggingContext and setupLoggingContext.
	 */
	public static void removeLoggingContext()
	{
		MDC.remove( "server" );
		MDC.remove( "session" );
		MDC.remove( "user" );
		MDC.remove( "userID" );
		MDC.remove( "userName" );
	}
}
