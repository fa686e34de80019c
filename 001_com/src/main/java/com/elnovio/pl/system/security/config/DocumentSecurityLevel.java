package com.elnovio.pl.system.security.config;

import com.elnovio.pl.domain.document.tl.DocumentSecurityType;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is used by the gosu xsd bindings to export the xsd enumeration to the
 * gosu enum. This is as such - an abstraction - that provides utility methods that gosu and the xsd bindings understand.
 *
 * This is the list of TypeKeys used for the DocumentSecurityType.
 */
public class DocumentSecurityLevel implements IXSDDynamicEnum
{
  /**
   * Resolves a typecode string to its DocumentSecurityType typekey through the typelist.
   */
  public static DocumentSecurityType getTypeByName( String name )
  {
    return DocumentSecurityType.TYPE.get().getTypeKey( name );
  }

  /**
   * The codes returned here are the allowed values of the securitylevel attribute.
   */
  public static Collection<String> values()
  {
    List<DocumentSecurityType> types = DocumentSecurityType.TYPE.get().getTypeKeys( false );
    List<String> values = new ArrayList<String>( types.size() );
    for( DocumentSecurityType type : types )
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
    DocumentSecurityType type = getTypeByName( key );
    return  type != null ? type.getDescription() : null;
  }
}
