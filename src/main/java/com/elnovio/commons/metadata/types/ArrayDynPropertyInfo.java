/*
 * Property reference for an array property; get looks the property up on an entity type and casts
 * it to IArrayPropInfoInternal.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;

public class ArrayDynPropertyInfo extends DynPropertyInfo<IArrayPropertyInfo> {
  public ArrayDynPropertyInfo( String fieldName ) {
    super( fieldName, IArrayPropertyInfo.class );
  }

  public IArrayPropInfoInternal get( IEntityType type ) {
    return (IArrayPropInfoInternal) getProperty( type );
  }
}
