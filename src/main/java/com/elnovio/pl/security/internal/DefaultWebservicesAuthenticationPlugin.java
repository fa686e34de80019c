/*
 * Resolves the user behind a web service call from either an HTTP Authorization header or an
 * Authentication SOAP header. authenticate first gathers every credential source as an
 * AuthenticationMethod, then accepts exactly one. Credentials are decoded lazily, inside getUser,
 * which calls the private static authenticate to check the runlevel, verify the password through
 * the login manager and look the user up by public ID. With no credentials at all it returns null.
 */
package com.elnovio.pl.security.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import entity.User;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import gw.plugin.security.WebservicesAuthenticationContext;
import gw.plugin.security.WebservicesAuthenticationPlugin;
import gw.util.Base64Util;
import gw.util.Pair;
import gw.util.StreamUtil;
import gw.xml.XmlElement;
import gw.xml.ws.WsiAuthenticationException;
import gw.xsd.elnovio.soapheaders.Authentication;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.LoginException;

@Component(
    configurationPolicy = ConfigurationPolicy.require,
    provide = {WebservicesAuthenticationPlugin.class}
)
public class DefaultWebservicesAuthenticationPlugin implements WebservicesAuthenticationPlugin {
  
  public User authenticate( WebservicesAuthenticationContext context ) throws WsiAuthenticationException {
    User user = null;

    // Methods are only collected here; nothing is decoded or checked until getUser runs, so a
    // malformed header next to a second method reports "Multiple authentication methods" instead
    // of its own error.
    List<AuthenticationMethod> authMethods = new ArrayList<AuthenticationMethod>(); 
    
    // standard HTTP basic authentication
    String authHeaders = context.getHttpHeaders().getHeader("Authorization");
    if ( authHeaders != null ) {
      // Each comma-separated entry becomes its own method, so "Basic a, Basic b" gives two entries
      // and is rejected below.
      String[] authentications = authHeaders.split(",");
      for ( String authentication : authentications ) {
        final String trimmedAuthentication = authentication.trim();
        authMethods.add(new UsernamePasswordAuthenticationMethod() {
          protected Pair<String,String> getUsernamePassword() {
            if ( trimmedAuthentication.startsWith("Basic ") ) {
              String authString    = trimmedAuthentication.substring( 6 );
              String usernamePassword = StreamUtil.toString( Base64Util.decode( authString ) );
              // Splits on the first colon only, so "u:p:q" yields username "u" and password "p:q";
              // passwords may contain colons but usernames may not.
              int idx = usernamePassword.indexOf( ':' );
              if ( idx < 0 ) {
                throw new WsiAuthenticationException( "Expected colon-delimited username/password in basic authentication base64-encoded string" );
              } else {
                String username = usernamePassword.substring( 0, idx );
                String password = usernamePassword.substring( idx + 1 );
                return new Pair<String,String>( username, password );
              }
            } else {
              throw new WsiAuthenticationException( "Unrecognized HTTP authentication method: " + trimmedAuthentication );
            }
          }
          public String toString() { 
            String descr = "";
            // Keeps the scheme word plus its space, e.g. "Basic xyz" gives "HTTP Basic
            // Authentication"; an entry with no space gives "HTTP Authentication".
            int idx = trimmedAuthentication.indexOf(' ');
            if (idx > 0){
              descr = trimmedAuthentication.substring(0, idx+1);
            }
            return "HTTP "+descr+"Authentication";
          }
        });
      }
    }
    
    // G-W proprietary SOAP header authentication
    XmlElement headersFromEnvelope = context.getRequestSoapHeaders();
    if ( headersFromEnvelope != null ) {
      final Authentication auth = (Authentication) headersFromEnvelope.getChild( Authentication.$QNAME );
      // A header that is present but marked nil counts as no credentials.
      if ( auth != null && !auth.is$Nil() ) {
        authMethods.add(new UsernamePasswordAuthenticationMethod() {
          protected Pair<String,String> getUsernamePassword() {
            return new Pair<String,String>( auth.getUsername(), auth.getPassword() );
          }
          public String toString() {
            return "Elnovio SOAP Header Authentication";
          }
        });
      } 
    }
    
    // An empty list leaves user null, so callers must handle an anonymous result.
    if(!authMethods.isEmpty()) { // we have auth credentials of some sort
      if ( authMethods.size() > 1 ) {
        // two or more different authentication means; who knows which to believe?
        throw new WsiAuthenticationException( "Multiple authentication methods provided: " + authMethods );
      } else { 
        // authenticate against the provided credentials
        user = authMethods.get(0).getUser();
      }
    }
    return user;
  }

  private static interface AuthenticationMethod {
    User getUser();
  }
  
  // Subclasses only supply the username and password; the final getUser keeps the verification
  // step identical for both sources.
  private static abstract class UsernamePasswordAuthenticationMethod implements AuthenticationMethod {
    protected abstract Pair<String,String> getUsernamePassword();
    
    public final User getUser() {
      Pair<String,String> usernamePassword = getUsernamePassword();
      return authenticate( usernamePassword.getFirst(), usernamePassword.getSecond() );
    }
  }
   
  private static User authenticate( String username, String password ) {
    
    // we have a number of things that must be initialized before we perform authentication; if InitTab
    // hasn't been run yet, there's not much point in trying to login --- it'll clearly fail
    if ( InitTab.getInstance().getRunLevel().isEarlier( Runlevel.NODAEMONS ) ) {
      throw new WsiAuthenticationException( "The server must be at NODAEMONS runlevel or greater in order to use webservice authentication" );
    }
    
    try {
      // Verifies the credentials without creating a login session; the returned public ID is then
      // used to load the User entity.
      String userPublicId = PLDependencies.getLoginManager().authenticateButDoNotLogin( new UserNamePasswordAuthenticationSource( username, password ) );
      return PLDependencies.getUserFinder().findByPublicID( userPublicId );
    } catch ( LoginException ex ) {
      // Any LoginException becomes the same message, without saying whether the username or the
      // password was wrong.
      throw new WsiAuthenticationException( "Bad username or password" );
    }
  }
  
  
}
