/*
 * Turns a username/password pair from a subclass into a User. getUser pulls the pair, and
 * authenticate checks the server runlevel, validates the credentials through the login manager
 * without logging in, and then looks the user up by the public ID that the check returns.
 */
package gw.plugin.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import entity.User;
import gw.util.Pair;
import gw.xml.ws.WsiAuthenticationException;

import javax.security.auth.login.LoginException;

public abstract class UsernamePasswordAuthenticationMethod implements AuthenticationMethod {

  /**
   * Returns a username/password pair credential
   */
  protected abstract Pair<String,String> getUsernamePassword();

  /**
   * Being final, subclasses can only change where the pair comes from, not how it is verified.
   */
  public final User getUser() {
    Pair<String,String> usernamePassword = getUsernamePassword();
    return authenticate(usernamePassword.getFirst(), usernamePassword.getSecond());
  }

  private static User authenticate(String username, String password) {
    // Requests that arrive before NODAEMONS are rejected before the credentials are examined.
    if (InitTab.getInstance().getRunLevel().isEarlier(Runlevel.NODAEMONS)) {
      throw new WsiAuthenticationException("The server must be at NODAEMONS runlevel or greater in order to use webservice authentication");
    }

    try {
      String userPublicId =
          PLDependencies.getLoginManager()
              .authenticateButDoNotLogin(new UserNamePasswordAuthenticationSource(username, password));

      return PLDependencies.getUserFinder().findByPublicID(userPublicId);
    } catch (LoginException ex) {
      // Unknown users and wrong passwords get the same message, since every LoginException maps
      // here.
      throw new WsiAuthenticationException("Bad username or password");
    }
  }

}
