/*
 * A client request that carries nothing beyond the BER value it was read from.
 */
package com.elnovio.commons.system.ldapserver;

public class LdapUnbindRequest extends LdapRequest
{
  public LdapUnbindRequest( AsnObject asnObject )
  {
    super( asnObject );
  }
}
