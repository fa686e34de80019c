/*
 * Encodes one found entry as a SearchResultEntry. toAsnObject turns each attribute into a SEQUENCE
 * of its name and a SET of its values, puts these in one SEQUENCE, and sends that after the
 * entry's DN.
 */
package com.elnovio.commons.system.ldapserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One entry found by a search: its DN and the requested attributes with their values.
 */
public class LdapSearchResultEntry extends LdapObject
{
  private final String _objectName;
  private final Map<String, Set<String>> _attributes;

  public LdapSearchResultEntry( String objectName, Map<String, Set<String>> attributes )
  {
    _objectName = objectName;
    _attributes = attributes;
  }

  @Override
  public AsnObject toAsnObject()
  {
    List<AsnObject> attributeList = new ArrayList<>();
    // Attributes are written in the map's iteration order.
    for( Map.Entry<String, Set<String>> attribute : _attributes.entrySet() )
    {
      List<AsnObject> values = new ArrayList<>();
      for( String value : attribute.getValue() )
      {
        // Null values are dropped; an attribute whose values are all null is still sent, with an
        // empty set.
        if( value != null )
        {
          values.add( AsnObject.octetString( value ) );
        }
      }
      attributeList.add( AsnObject.sequence( AsnObject.octetString( attribute.getKey() ), AsnObject.set( values ) ) );
    }
    return AsnObject.constructed( AsnConstants.MessageClass.APPLICATION, LdapConstants.SEARCH_RESULT_ENTRY, Arrays.asList(
      AsnObject.octetString( _objectName ),
      AsnObject.constructed( AsnConstants.MessageClass.UNIVERSAL, AsnConstants.UniversalType.SEQUENCE.getTag(), attributeList ) ) );
  }
}
