/*
 * Holds the data for a one-to-one link, which is a virtual link tied to an array property on the
 * same owner type. Reporting itself as virtual keeps it out of EntityTypeInfo's array-foreign-key
 * list.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;

/**
 * The underlying data for a link declared as a one-to-one link (virtual).
 */
final class OneToOnePropertyInfoData extends LinkPropertyInfoDataBase implements IOneToOnePropertyInfoDataInternal {
  /**
   * Name of the array property on the owner type; it is resolved on demand by getArrayProperty.
   */
  private final String _arrayPropertyName;

  OneToOnePropertyInfoData(IEntityTypeInternal ownerType, OneToOneNode oneToOneNode) {
    super(ownerType, oneToOneNode);
    _arrayPropertyName = oneToOneNode.getArrayPropertyName();
  }

  @Override
  public boolean isOneToOneLink()
  {
    return true;
  }

  @Override
  public IArrayPropInfoInternal getArrayProperty() {
    // Resolved by name through the owner's type info on each call; a property that is not an array
    // causes a ClassCastException.
    return InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) getOwnersType_Entity().getTypeInfo_Entity().getProperty(_arrayPropertyName));
  }

  /**
   * Always returns true.
   */
  @Override
  public boolean isVirtual() {
    return true;
  }
}
