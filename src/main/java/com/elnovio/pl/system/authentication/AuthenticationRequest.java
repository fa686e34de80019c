/*
 * Serializable message carrying the session ID that receiving cluster nodes check against their
 * active service tokens.
 */
package com.elnovio.pl.system.authentication;

import java.io.Serializable;

public class AuthenticationRequest implements Serializable {

  private String _sessionID ;

  public AuthenticationRequest( String sessionID ) {
    _sessionID = sessionID ;
  }

  public String getSessionID() {
    return _sessionID ;
  }

}
