package com.elnovio.commons.system.ldapserver;

/**
 * Identifier values of ASN.1 BER encoding (X.690), as used by LDAP.
 */
public final class AsnConstants
{
  private AsnConstants()
  {
  }

  /**
   * The class of a tag, held in the top two bits of the identifier octet.
   */
  public enum MessageClass
  {
    UNIVERSAL, APPLICATION, CONTEXT, PRIVATE
  }

  /**
   * The universal tags LDAP uses.
   */
  public enum UniversalType
  {
    BOOLEAN( 1 ), INTEGER( 2 ), OCTET_STRING( 4 ), NULL( 5 ), ENUMERATED( 10 ), SEQUENCE( 16 ), SET( 17 );

    private final int _tag;

    UniversalType( int tag )
    {
      _tag = tag;
    }

    public int getTag()
    {
      return _tag;
    }

    /**
     * The type with the given tag number, or null if LDAP does not use it.
     */
    public static UniversalType fromTag( int tag )
    {
      for( UniversalType type : values() )
      {
        if( type._tag == tag )
        {
          return type;
        }
      }
      return null;
    }
  }
}
