package com.elnovio.commons.system.ldapserver;

/**
 * Protocol values of LDAP v3 (RFC 4511) that this server uses.
 */
public final class LdapConstants
{
  private LdapConstants()
  {
  }

  /**
   * APPLICATION tag numbers of the protocol operations.
   */
  public static final int BIND_REQUEST = 0;
  public static final int BIND_RESPONSE = 1;
  public static final int UNBIND_REQUEST = 2;
  public static final int SEARCH_REQUEST = 3;
  public static final int SEARCH_RESULT_ENTRY = 4;
  public static final int SEARCH_RESULT_DONE = 5;
  public static final int ABANDON_REQUEST = 16;

  /**
   * The result codes this server returns, named as in RFC 4511.
   */
  public enum ResultCode
  {
    success( 0 ), operationsError( 1 ), protocolError( 2 ), noSuchObject( 32 ), invalidCredentials( 49 ), unwillingToPerform( 53 );

    private final int _code;

    ResultCode( int code )
    {
      _code = code;
    }

    public int getCode()
    {
      return _code;
    }
  }

  /**
   * The scope of a search, in the order of their protocol values.
   */
  public enum Scope
  {
    baseObject, singleLevel, wholeSubtree
  }
}
