/*
 * A link property for one-to-one links. It reports itself as both virtual and a one-to-one link.
 * The name of a paired array property is kept from the node, and getArrayProperty resolves it on
 * the owning entity's type.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;

/**
 * Property data for one-to-one links.
 */
class OneToOnePropertyInfoData extends LinkPropertyInfoDataBase implements IOneToOnePropertyInfoDataInternal {

  private String _arrayPropertyName;

  OneToOnePropertyInfoData(IEntityTypeInternal ownerType, OneToOneNode oneToOneNode) {
    super(ownerType, oneToOneNode);
    _arrayPropertyName = oneToOneNode.getArrayPropertyName();
  }

  @Override
  public boolean isOneToOneLink() {
    return true;
  }

  @Override
  public IArrayPropInfoInternal getArrayProperty() {
    // Resolved by name on every call, not cached. The result is cast to IArrayPropertyInfo and
    // converted to the internal array type.
    return InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo)getOwnersType_Entity().getTypeInfo_Entity().getProperty(_arrayPropertyName));
  }

  @Override
  public boolean isVirtual() {
    return true;
  }
}
