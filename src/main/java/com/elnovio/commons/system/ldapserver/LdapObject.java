package com.elnovio.commons.system.ldapserver;

/**
 * A protocol operation carried in an LDAP message.
 */
public abstract class LdapObject
{
  /**
   * The operation in BER form, tagged with its APPLICATION tag.
   */
  public abstract AsnObject toAsnObject();

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "\n" + toAsnObject();
  }
}
