/*
 * Authenticates a web service request from two credential sources. Each comma-separated entry in
 * the HTTP Authorization header becomes one candidate, and a non-nil credentials element in the
 * SOAP header becomes another. Candidates are lazy: their credentials are parsed and checked only
 * when getUser is called. No candidates yields null, and more than one is rejected. A single
 * candidate is verified through the login manager, which needs the NODAEMONS runlevel or later,
 * and its User is found by public ID.
 */
package gw.plugin.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import entity.User;

import gw.api.system.server.Runlevel;
import gw.plugin.SharedBundlePlugin;
import gw.util.Base64Util;
import gw.util.Pair;
import gw.util.StreamUtil;
import gw.xml.XmlElement;
import gw.xml.ws.WsiAuthenticationException;
import gw.xsd.elnovio.soapheaders.Authentication;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.LoginException;

public class DefaultWebservicesAuthenticationPlugin implements WebservicesAuthenticationPlugin, SharedBundlePlugin {
  
  /**
   * This private interface shadows the same-named package-level interface within this class.
   */
  private static interface AuthenticationMethod {
    public User getUser();
  }

  /**
   * Subclasses supply the credential pair, and the final getUser passes it to the static
   * authenticate below, so every candidate is checked the same way.
   */
  private static abstract class UsernamePasswordAuthenticationMethod implements AuthenticationMethod {
    protected abstract Pair<String, String> getUsernamePassword() ;

    public final User getUser() {
      Pair<String, String> usernamePassword = getUsernamePassword();
      return DefaultWebservicesAuthenticationPlugin.authenticate(usernamePassword.getFirst(), usernamePassword.getSecond());
    }
  }

  public User authenticate(final WebservicesAuthenticationContext context)
      throws WsiAuthenticationException {

    // Candidates are only collected here; nothing is decoded or verified until exactly one is
    // chosen below.
    final List<AuthenticationMethod> authMethods = new ArrayList<AuthenticationMethod>();

    // HTTP Basic authentication
    String authHeaders = context.getHttpHeaders().getHeader("Authorization");
    if (authHeaders != null) {
      // Each comma-separated entry becomes its own candidate, e.g. "Basic abc, Basic def" gives
      // two candidates and is then rejected as multiple methods.
      String[] authentications = authHeaders.split(",");
      for (final String authentication : authentications) {
        final String trimmedAuthentication = authentication.trim();
        authMethods.add(new UsernamePasswordAuthenticationMethod() {
          protected Pair<String, String> getUsernamePassword() {
            // Only Basic is decoded; any other scheme throws, but only if it is the single
            // candidate used.
            if (trimmedAuthentication.startsWith("Basic ")) {
              // 6 is the length of "Basic " including its trailing space.
              String authString = trimmedAuthentication.substring(6);

              String usernamePassword = StreamUtil.toString(Base64Util.decode(authString));
              // The split is at the first colon, so the password may contain colons, e.g.
              // "bob:a:b" gives user "bob" and password "a:b".
              int idx = usernamePassword.indexOf(':');
              if (idx < 0) {
                throw new WsiAuthenticationException("Expected colon-delimited username/password in basic authentication base64-encoded string");
              }
              String username = usernamePassword.substring(0, idx);
              String password = usernamePassword.substring(idx + 1);
              return new Pair<String, String>(username, password);        
            } else {
              throw new WsiAuthenticationException("Unrecognized HTTP authentication method: " + (trimmedAuthentication));
            }
          }
          // Used in the multiple-methods error text, e.g. "Basic xyz" gives "HTTP Basic
          // Authentication", and a value with no space gives "HTTP Authentication".
          public String toString() {
            String descr = "";
            int idx = trimmedAuthentication.indexOf(' ');
            if(idx > 0) {
              descr = trimmedAuthentication.substring(0, idx + 1);
            }
            return "HTTP " + descr + "Authentication";
          }
        });
      }
    }    
    
    // Elnovio credentials in SOAP message header
    final XmlElement headersFromEnvelope = context.getRequestSoapHeaders();
    if (headersFromEnvelope != null) {
      final Authentication auth 
        = (Authentication)headersFromEnvelope.getChild(Authentication.$QNAME);
      // A present but nil header element is ignored and adds no candidate.
      if (auth != null && !auth.is$Nil()) {
          authMethods.add(new UsernamePasswordAuthenticationMethod() {
            protected Pair<String, String> getUsernamePassword() {
              return new Pair<String, String>(auth.getUsername(), 
                  auth.getPassword());
            }
            public String toString() {
              return "Elnovio SOAP Header Authentication";
            }
          });
        }
    }  

    User user = null;
    if (!authMethods.isEmpty()) {
      // A mix such as a Basic header plus a SOAP header is refused rather than resolved by picking
      // one.
      if (authMethods.size() > 1) {
        throw new WsiAuthenticationException("Multiple authentication methods provided: " + authMethods);
      } else {
        // Only here are the credentials decoded and verified, and any failure surfaces as a
        // WsiAuthenticationException.
        user = authMethods.get(0).getUser();
      }
    }
    // Null only when neither source supplied credentials.
    return user;
  }
  
  private static User authenticate(String username, String password){
    
    if (InitTab.getInstance().getRunLevel().isEarlier(Runlevel.NODAEMONS)) {
      throw new WsiAuthenticationException("The server must be at NODAEMONS runlevel or greater in order to use webservice authentication");
    }
    try {
      // The login manager returns the authenticated user's public ID, which the user finder then
      // resolves to the User entity.
      String userPublicId = PLDependencies.getLoginManager().authenticateButDoNotLogin(new UserNamePasswordAuthenticationSource(username, password));
      return PLDependencies.getUserFinder().findByPublicID(userPublicId);
    } catch (LoginException ex) {
      // Every LoginException maps to the same message, so the response does not reveal whether the
      // username or the password was wrong.
      throw new WsiAuthenticationException("Bad username or password");
    }
  }
}
