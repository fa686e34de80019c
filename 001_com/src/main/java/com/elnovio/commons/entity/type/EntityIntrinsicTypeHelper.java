package com.elnovio.commons.entity.type;

import gw.entity.IEntityType;
import gw.lang.reflect.IEntityCoveriantLinkHackPropInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.List;

/**
 * @suppress
 */
public class EntityIntrinsicTypeHelper 
{
  /**
   * Returns null when neither the exact name nor the name without an Id suffix is found.
   */
  public static IPropertyInfo getProperty(IType type, String propertyName) {
    // try to find the property with the given name
    IPropertyInfo propInfo = type.getTypeInfo().getProperty(propertyName);

    // names ending in Id may be backed by a link property without the Id, so try to find that one
    if (propInfo == null && propertyName.toLowerCase().endsWith("id"))
    {
      propertyName = propertyName.substring(0, propertyName.length() - 2);
      propInfo = type.getTypeInfo().getProperty(propertyName);
    }

    // also see if this might be a link property on a polymorphic foreign key
    if( propInfo instanceof IEntityCoveriantLinkHackPropInfo )
    {
      // use the backing link property instead of the hack property
      propInfo = ((IEntityCoveriantLinkHackPropInfo)propInfo).getBackingLinkPropertyInfo();
    }

    return propInfo;
  }

  /**
   * The root type wins over subtypes; among subtypes the first match in getAllSubtypes order is
   * returned. Non-entity types only get the root lookup.
   */
  public static IPropertyInfo getPropertyFromRootAndSubtypes(IType type, String propertyName) {
    IPropertyInfo propInfo = getProperty(type, propertyName);
    
    // if this is an entity and we don't find the property iterate over the subtypes to see if the property is here
    if(propInfo != null) {
      return propInfo;
    }
    
    if (type instanceof IEntityType) {
      IEntityType entityType = (IEntityType) type;
      List subTypes = entityType.getAllSubtypes();
      for (Object subType : subTypes) {
        IType linkType = (IEntityType) subType;
        if (linkType != null) {
          propInfo = getProperty(linkType, propertyName);
          if(propInfo != null) {
            return propInfo;
          }
        }
      }
    }
    return null;
  }
  
}
