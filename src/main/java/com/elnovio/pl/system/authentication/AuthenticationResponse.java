/*
 * Serializable reply carrying the authenticated user name and role names; both constructors keep
 * roles non-null by substituting an empty array, while setRoles stores whatever it is given, which
 * synchUserRoles allows for.
 */
package com.elnovio.pl.system.authentication;

import java.io.Serializable;

public class AuthenticationResponse implements Serializable {

  private String _userName ;
  private String[] _roles;

  public String[] getRoles() {
    return _roles;
  }

  public void setRoles( String[] roles ) {
    _roles = roles ;
  }

  public AuthenticationResponse( String userName , String[] roles ) {
    _userName = userName ;
    _roles = new String[0];
    if( roles != null )
      _roles = roles;
  }

  public AuthenticationResponse( String userName ) {
    _userName = userName ;
    _roles = new String[0];
  }

  public String getUserName() {
    return _userName ;
  }

}
