/*
 * Builds the LDAPResult that ends a bind or a search. Subclasses choose only the APPLICATION tag,
 * and toAsnObject writes the code, matched DN and message in the order the protocol expects.
 */
package com.elnovio.commons.system.ldapserver;

import java.util.Arrays;

/**
 * A response made of an LDAPResult: result code, matched DN and diagnostic message.
 */
public abstract class LdapResult extends LdapObject
{
  private final int _applicationTag;
  private final LdapConstants.ResultCode _resultCode;
  private final String _matchedDN;
  private final String _diagnosticMessage;

  protected LdapResult( int applicationTag, LdapConstants.ResultCode resultCode, String matchedDN, String diagnosticMessage )
  {
    _applicationTag = applicationTag;
    _resultCode = resultCode;
    _matchedDN = matchedDN;
    _diagnosticMessage = diagnosticMessage;
  }

  public LdapConstants.ResultCode getResultCode()
  {
    return _resultCode;
  }

  @Override
  public AsnObject toAsnObject()
  {
    // The fields are written in order: the result code as ENUMERATED, then both strings as OCTET
    // STRINGs.
    return AsnObject.constructed( AsnConstants.MessageClass.APPLICATION, _applicationTag, Arrays.asList(
      AsnObject.enumerated( _resultCode.getCode() ),
      AsnObject.octetString( _matchedDN ),
      AsnObject.octetString( _diagnosticMessage ) ) );
  }
}
