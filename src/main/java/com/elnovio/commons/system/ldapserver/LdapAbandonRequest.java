/*
 * Holds an abandon operation; only its BER value is kept and nothing in it is read.
 */
package com.elnovio.commons.system.ldapserver;

public class LdapAbandonRequest extends LdapRequest
{
  public LdapAbandonRequest( AsnObject asnObject )
  {
    super( asnObject );
  }
}
