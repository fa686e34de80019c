package com.elnovio.commons.system.ldapserver;

/**
 * BindRequest: version, name, and authentication, of which only simple (a password) is read.
 */
public class LdapBindRequest extends LdapRequest
{
  private final LdapDn _dn;
  private final String _simpleAuth;

  public LdapBindRequest( AsnObject asnObject )
  {
    super( asnObject );
    _dn = new LdapDn( asnObject.getChild( 1 ).getBytes() );
    AsnObject authentication = asnObject.getChild( 2 );
    // [0] is simple authentication; SASL ([3]) leaves no password, so the bind fails.
    _simpleAuth = authentication.getMessageClass() == AsnConstants.MessageClass.CONTEXT && authentication.getTag() == 0
                  ? authentication.getString() : null;
  }

  public LdapDn getDN()
  {
    return _dn;
  }

  public String getSimpleAuth()
  {
    return _simpleAuth;
  }
}
