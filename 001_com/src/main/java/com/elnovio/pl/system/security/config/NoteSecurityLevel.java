package com.elnovio.pl.system.security.config;

import com.elnovio.pl.domain.note.tl.NoteSecurityType;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is used by the gosu xsd bindings to export the xsd enumeration to the
 * gosu enum. This is as such - an abstraction - that provides utility methods that gosu and the xsd bindings understand.
 * This is built by reading in the known NoteSecurityType typecodes
 */
public class NoteSecurityLevel implements IXSDDynamicEnum
{
  /**
   * Resolves a typecode string to its NoteSecurityType typekey through the typelist.
   */
  public static NoteSecurityType getTypeByName( String name )
  {
    return NoteSecurityType.TYPE.get().getTypeKey( name );
  }

  /**
   * Each known NoteSecurityType typekey is exported as its code.
   */
  public static Collection<String> values()
  {
    List<NoteSecurityType> types = NoteSecurityType.TYPE.get().getTypeKeys( false );
    List<String> values = new ArrayList<String>( types.size() );
    for( NoteSecurityType type : types )
	  {
      values.add( type.getCode() );
    }
    return values;
  }

  /**
   * Null when the key does not resolve to a typekey.
   */
  public static String description( String key )
  {
    NoteSecurityType type = getTypeByName( key );
    return  type != null ? type.getDescription() : null;
  }
}
