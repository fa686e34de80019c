package gw.plugin.dbauth;

import gw.plugin.credentials.UsernamePasswordPairBase;

/**
 * The username and password an authentication plugin returns for a database or an address book.
 */
public class UsernamePasswordPair extends UsernamePasswordPairBase {
  public UsernamePasswordPair(String username, String password) {
    super(username, password);
  }
}
