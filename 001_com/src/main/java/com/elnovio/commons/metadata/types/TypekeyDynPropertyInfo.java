package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;

import gw.entity.IEntityType;

public class TypekeyDynPropertyInfo extends DynPropertyInfo {
  public TypekeyDynPropertyInfo(String fieldName) {
    super(fieldName);
  }

  /**
   * Looks up the field name as given. Unlike the link variant, no "id" suffix is stripped.
   */
  public ITypekeyPropInfoInternal get(IEntityType type) {
    return (ITypekeyPropInfoInternal) getProperty(type);
  }
}
