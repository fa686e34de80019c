package gw.plugin.security;

import entity.User;

/**
 * One source of webservice credentials, resolved to a User when getUser is called.
 */
public interface AuthenticationMethod {

  /**
   * Obtains a User based upon how credentials were supplied over a webservice connection.
   */
  public User getUser();

}
