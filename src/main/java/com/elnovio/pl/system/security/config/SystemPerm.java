/*
 * Feeds the allowed values of the permission attributes of ActionPermissionConfigNode,
 * DocumentPermissionNode and NotePermissionNode from the SystemPermissionType typelist: values
 * lists the codes, getTypeByName maps a code back to its typekey, and description returns that
 * typekey's description or null for an unknown code.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import typekey.SystemPermissionType;

/**
 * Supplies the SystemPermissionType typecodes as the allowed values of the "permission" attribute in the security.xml configuration.
 */
public class SystemPerm implements IXSDDynamicEnum
{
  public static SystemPermissionType getTypeByName( String name )
  {
    return SystemPermissionType.TYPE.get().getTypeKey( name );
  }

  public static Collection<String> values()
  {
    List<SystemPermissionType> types = SystemPermissionType.TYPE.get().getTypeKeys( false );
    List<String> values = new ArrayList<String>( types.size() );
    for (SystemPermissionType type : types)
    {
      values.add( type.getCode() );
    }
    return values;
  }

  public static String description( String key )
  {
    SystemPermissionType type = getTypeByName( key );
    return type != null ? type.getDescription() : null;
  }
}
