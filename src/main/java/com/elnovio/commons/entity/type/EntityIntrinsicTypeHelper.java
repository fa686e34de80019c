/*
 * Resolves a property of a type by name with progressively looser matching: exact lookups first,
 * then a case-insensitive scan, then the same name with a trailing "id" removed, and finally
 * across an entity type's subtypes.
 */
package com.elnovio.commons.entity.type;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.Iterator;
import java.util.List;

public class EntityIntrinsicTypeHelper
{
  public static IPropertyInfo getProperty( IType intrinsicType, String key )
  {
    IPropertyInfo pi = null;
    pi = findCIProperty( intrinsicType, key );
    // This fallback applies to key names ending in "id" in any letter case; for example
    // "AccountID" finds nothing, is cut by two characters to "Account", and that name is looked up
    // the same way.
    if( pi == null && key.toLowerCase().endsWith( "id" ) )
    {
      key = key.substring( 0, key.length() - 2 );
      pi = findCIProperty( intrinsicType, key );
    }

    return pi;
  }

  public static IPropertyInfo findCIProperty( IType type, String key )
  {
    IPropertyInfo pi = null;
    if( type instanceof IEntityType )
    {
      // Entity type info is consulted first, and its result wins over the general type info.
      pi = ( (IEntityType) type ).getTypeInfo_Entity().getProperty( key );
    }
    if( pi == null )
    {
      pi = type.getTypeInfo().getProperty( key );
      if( pi == null )
      {
        // The case-insensitive scan returns the first property, in the type info's order, whose
        // name matches.
        for( Object o : type.getTypeInfo().getProperties() )
        {
          IPropertyInfo propertyInfo = (IPropertyInfo) o;
          if( key.equalsIgnoreCase( propertyInfo.getName() ) )
          {
            pi = propertyInfo;
            break;
          }
        }
      }
    }
    return pi;
  }

  public static IPropertyInfo getPropertyFromRootAndSubtypes( IType entityType, String keyName )
  {
    IPropertyInfo pi = EntityIntrinsicTypeHelper.getProperty( entityType, keyName );
    if( pi != null )
    {
      return pi;
    }
    else if( entityType instanceof IEntityType )
    {
      IEntityType rootType = (IEntityType) entityType;
      List<IEntityType> subtypes = rootType.getAllSubtypes();
      // Subtypes are tried in list order and the first match is returned, so when two subtypes
      // define the name, the earlier one decides.
      for( IEntityType linkType : subtypes )
      {
        if( linkType != null )
        {
          pi = EntityIntrinsicTypeHelper.getProperty( linkType, keyName );
          if( pi != null )
          {
            return pi;
          }
        }
      }
    }
    return null;
  }

}
