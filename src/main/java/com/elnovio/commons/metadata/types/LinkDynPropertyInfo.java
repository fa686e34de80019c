/*
 * Property reference for a link property, read from an entity type and cast to
 * ILinkPropInfoInternal.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

public class LinkDynPropertyInfo extends DynPropertyInfo<ILinkPropertyInfo> {
  public LinkDynPropertyInfo(String fieldName) {
    super(fieldName, ILinkPropertyInfo.class);
    // We only care if the field name looks like a property ref
    if( fieldName.toLowerCase().endsWith( "id" ) && !fieldName.toLowerCase().equals("id") )
    {
      fieldName = fieldName.substring(0, fieldName.length() - 2);
      setPropertyName(fieldName);
    }
  }

  /**
   * Takes both names as given, with no suffix trimming.
   */
  public LinkDynPropertyInfo(String propertyName, String columnName) {
    super(propertyName, columnName, ILinkPropertyInfo.class);
  }

  public ILinkPropInfoInternal get(IEntityType type) {
    return (ILinkPropInfoInternal) getProperty(type);
  }
}
