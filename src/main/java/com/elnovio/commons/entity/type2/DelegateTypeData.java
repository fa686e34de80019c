/*
 * Describes a delegate entity type, one that other entity types implement. Its implementing types
 * are found by scanning every registered entity type, skipping delegate types, and keeping those
 * assignable to this delegate either nominally or structurally. A new list is built on each call.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;

import gw.api.util.TypeUtil;
import gw.entity.IDelegateType;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;

class DelegateTypeData extends EntityTypeDataBase implements IDelegateTypeDataInternal {

  public DelegateTypeData(DelegateNode delegateNode) {
    super(delegateNode);
  }

  @Override
  public boolean isAutoSplit() {
    return false;
  }

  @Override
  public Collection<IEntityType> getImplementingTypes() {
    Collection<IEntityType> ret = new ArrayList<IEntityType>();
    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (type instanceof IDelegateType) {
        continue;
      }
      if (TypeUtil.isNominallyOrStructurallyAssignable(getEntityType(), type)) {
        ret.add(type);
      }
    }
    return ret;
  }

  @Override
  public boolean isEffDatedOnly() {
    return ((DelegateNode) getMetadataNode()).isEffdatedOnly();
  }

}
