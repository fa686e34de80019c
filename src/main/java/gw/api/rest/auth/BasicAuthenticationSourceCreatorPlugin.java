package gw.api.rest.auth;

import com.elnovio.pl.web.auth.LoginHelper;

import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.AuthenticationSourceCreatorPlugin;
import gw.plugin.security.InvalidAuthenticationSourceData;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import gw.util.Base64Util;
import gw.util.StreamUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the user name and password of a request's HTTP Basic Authorization header the request's
 * authentication source, which the login manager's authentication service then checks. Without that
 * header the source is the user name and password the web UI's sign-in hands on as request attributes
 * (LoginHelper); a request that has neither has a source with no user name, which signs no one in.
 */
public class BasicAuthenticationSourceCreatorPlugin implements AuthenticationSourceCreatorPlugin {

  public AuthenticationSource createSourceFromHTTPRequest(HttpServletRequest request) throws InvalidAuthenticationSourceData {
    String authorization = request.getHeader("Authorization");
    if (authorization == null || !authorization.startsWith("Basic ")) {
      return new UserNamePasswordAuthenticationSource((String) request.getAttribute(LoginHelper.USERNAME_ATTR), (String) request.getAttribute(LoginHelper.PASSWORD_ATTR));
    }
    // Split at the first colon only, so the password may contain colons.
    String usernamePassword = StreamUtil.toString(Base64Util.decode(authorization.substring(6).trim()));
    int idx = usernamePassword.indexOf(':');
    if (idx < 0) {
      throw new InvalidAuthenticationSourceData("Expected colon-delimited username/password in basic authentication base64-encoded string");
    }
    return new UserNamePasswordAuthenticationSource(usernamePassword.substring(0, idx), usernamePassword.substring(idx + 1));
  }
}
