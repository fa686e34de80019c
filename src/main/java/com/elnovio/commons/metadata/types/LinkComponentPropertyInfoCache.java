/*
 * Looks up a link property through a component reference and casts it to ILinkPropertyInfo,
 * trimming an id suffix from the field name for the lookup.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IComponentRefPropertyInfo;
import gw.entity.ILinkPropertyInfo;

public class LinkComponentPropertyInfoCache extends ComponentPropertyInfoCache {
  public LinkComponentPropertyInfoCache(String fieldName) {
    super(fieldName);
    // We only care if the field name looks like a property ref
    if( fieldName.toLowerCase().endsWith( "id" ) && !fieldName.toLowerCase().equals("id") )
    {
      fieldName = fieldName.substring(0, fieldName.length() - 2);
      setPropertyName(fieldName);
    }
  }

  public ILinkPropertyInfo get(IComponentRefPropertyInfo type) {
    return (ILinkPropertyInfo) getProperty(type);
  }
}
