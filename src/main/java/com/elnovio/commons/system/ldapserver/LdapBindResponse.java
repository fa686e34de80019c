/*
 * The reply to a bind: an LDAPResult sent under the BindResponse APPLICATION tag.
 */
package com.elnovio.commons.system.ldapserver;

public class LdapBindResponse extends LdapResult
{
  public LdapBindResponse( LdapConstants.ResultCode resultCode, String matchedDN, String diagnosticMessage )
  {
    super( LdapConstants.BIND_RESPONSE, resultCode, matchedDN, diagnosticMessage );
  }
}
