package com.elnovio.commons.system.ldapserver;

/**
 * An operation sent by a client; it keeps the BER value it was read from.
 */
public abstract class LdapRequest extends LdapObject
{
  private final AsnObject _asnObject;

  protected LdapRequest( AsnObject asnObject )
  {
    _asnObject = asnObject;
  }

  @Override
  public AsnObject toAsnObject()
  {
    return _asnObject;
  }
}
