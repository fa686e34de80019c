/*
 * Authenticates a webservice caller by gathering every credential source in the request and
 * resolving a user only when exactly one exists. Each comma-separated entry of the HTTP
 * Authorization header becomes one candidate, and a non-nil Authentication SOAP header adds
 * another. Each candidate is an anonymous UsernamePasswordAuthenticationMethod that extracts its
 * pair only when getUser runs, so a malformed entry throws only if it is the single candidate
 * used. No candidates yields null, and two or more throw before any password is checked.
 */
package gw.plugin.security;

import gw.internal.schema.gw.xsd.elnovio.soapheaders.Authentication;
import entity.User;
import gw.plugin.SharedBundlePlugin;
import gw.util.Base64Util;
import gw.util.Pair;
import gw.util.StreamUtil;
import gw.xml.XmlElement;
import gw.xml.ws.WsiAuthenticationException;

import java.util.ArrayList;
import java.util.List;

public class DefaultWebservicesAuthenticationPlugin
    implements WebservicesAuthenticationPlugin, SharedBundlePlugin {

  public DefaultWebservicesAuthenticationPlugin() {
  }

  /**
   * Authenticates a user based upon their credentials provided over a webservice connection.
   *
   * @param context - a context object that allows a user to be authenticated via credentials supplied
   *                over webservice connections
   *
   * @return an authenticated User, or null if no credentials were provided.
   */
  public User authenticate(final WebservicesAuthenticationContext context) throws WsiAuthenticationException {
    // Stays null and is returned as-is when the request carried neither an Authorization header
    // nor an Authentication SOAP header.
    User user = null;

    List<AuthenticationMethod> authMethods = new ArrayList<AuthenticationMethod>();

    // HTTP Headers
    // HTTP basic authentication
    String authHeaders = context.getHttpHeaders().getHeader("Authorization");
    if (authHeaders != null) {
      // A header such as "Basic abc, Basic def" yields two candidates, which then fails the
      // multiple-methods check below.
      String[] authentications = authHeaders.split(",");
      for (String authentication : authentications) {
        // The trimmed copy is final so the anonymous class can capture it, and trimming drops the
        // space left after each comma.
        final String fauthentication = authentication.trim();

        authMethods.add(new UsernamePasswordAuthenticationMethod() {
          @Override
          protected Pair<String, String> getUsernamePassword() {
            // The scheme match is case-sensitive and needs the trailing space, so "basic x" or
            // "Bearer x" goes to the else branch; substring(6) removes the six characters of
            // "Basic ".
            if (fauthentication.startsWith("Basic ")) {
              String authString = fauthentication.substring(6);
              String usernamePassword =
                  StreamUtil.toString(Base64Util.decode(authString));
              // Only the first colon splits, so "bob:pa:ss" gives username "bob" and password
              // "pa:ss".
              int idx = usernamePassword.indexOf(':');
              if (idx < 0) {
                throw new WsiAuthenticationException("Expected colon-delimited username/password in basic authentication base64-encoded string");
              }
              String username = usernamePassword.substring(0, idx);
              String password = usernamePassword.substring(idx + 1);
              return new Pair<String,String>(username, password);
            } else {
              throw new WsiAuthenticationException("Unrecognized HTTP authentication method: " + fauthentication);
            }
          }

          @Override
          public String toString() {
            String descr = "";
            // Used when candidates are listed in the ambiguity error, so it shows only the scheme
            // word, e.g. "HTTP Basic Authentication", never the credential; with no space it gives
            // "HTTP Authentication".
            int idx = fauthentication.indexOf(' ');
            if (idx > 0) {
              descr = fauthentication.substring(0, idx + 1);
            }
            return "HTTP " + descr + "Authentication";
          }
        });
      }
    }

    // SOAP Headers
    XmlElement headersFromEnvelope = context.getRequestSoapHeaders();
    if (headersFromEnvelope != null) {
      // Authentication override headers
      final Authentication auth = (Authentication) headersFromEnvelope.getChild(Authentication.$QNAME);
      // A nil element counts as absent, so only a real header adds a candidate.
      if (auth != null && !auth.isNil()) {
        authMethods.add(new UsernamePasswordAuthenticationMethod() {
          @Override
          protected Pair<String, String> getUsernamePassword() {
            return new Pair<String,String>(auth.Username(), auth.Password());
          }

          @Override
          public String toString() {
            return "Elnovio SOAP Header Authentication";
          }
        });
      }
    }

    // Based on what authentication methods were found, determine the user
    if (!authMethods.isEmpty()) {
      // The check runs before any getUser call, so when several candidates exist none of their
      // credentials are verified.
      if (authMethods.size() > 1) {
        // Ambiguous.  Too many credentials provided.
        throw new WsiAuthenticationException("Multiple authentication methods provided: " + authMethods);
      }

      user = authMethods.get(0).getUser();
    }

    return user;
  }

}
