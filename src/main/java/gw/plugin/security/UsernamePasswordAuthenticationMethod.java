/*
 * Public base for username/password authentication methods: a subclass supplies the credential
 * pair, and getUser verifies it through the login manager and looks up the matching User by public
 * ID. Verification is refused before the NODAEMONS runlevel, and a LoginException becomes a
 * WsiAuthenticationException.
 */
package gw.plugin.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import entity.User;

import gw.api.system.server.Runlevel;
import gw.util.Pair;
import gw.xml.ws.WsiAuthenticationException;

import javax.security.auth.login.LoginException;

public abstract class UsernamePasswordAuthenticationMethod implements AuthenticationMethod {
    protected abstract Pair<String, String> getUsernamePassword() ;

    /**
     * Final, so subclasses can change only where the credentials come from, not how they are
     * checked.
     */
    public final User getUser() {
      Pair<String, String> usernamePassword = getUsernamePassword();
      return authenticate(usernamePassword.getFirst(), usernamePassword.getSecond());
    }
    
  private static User authenticate(String username, String password){

    if (InitTab.getInstance().getRunLevel().isEarlier(Runlevel.NODAEMONS)) {
      throw new WsiAuthenticationException("The server must be at NODAEMONS runlevel or greater in order to use webservice authentication");
    }
    try {
      String userPublicId = PLDependencies.getLoginManager().authenticateButDoNotLogin(new UserNamePasswordAuthenticationSource(username, password));
      return PLDependencies.getUserFinder().findByPublicID(userPublicId);
    } catch (LoginException ex) {
      throw new WsiAuthenticationException("Bad username or password");
    }
  }
}
