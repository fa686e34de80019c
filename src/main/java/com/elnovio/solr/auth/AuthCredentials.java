package com.elnovio.solr.auth;

/**
 * The credentials a Solr client authenticates with.
 */
public class AuthCredentials {
  private final String _username;
  private final String _password;

  private AuthCredentials(String username, String password) {
    _username = username;
    _password = password;
  }

  /**
   * Credentials for HTTP basic authentication.
   */
  public static AuthCredentials createBasicAuthCredentials(String username, String password) {
    return new AuthCredentials(username, password);
  }

  public String getUsername() {
    return _username;
  }

  public String getPassword() {
    return _password;
  }
}
