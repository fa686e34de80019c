/*
 * Serves as the base for links built from array properties, where each array element holds an FK
 * back to the container that owns the array. The source is found without a query, by reading that
 * FK's raw value from the target bean.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractVirtualArrayLink extends AbstractLink {
  protected AbstractVirtualArrayLink(IArrayPropertyInfo arrayData) {
    super(arrayData);
  }

  public IEntityType getSourceType() {
    return getLinkData().getOwnersType_Entity();
  }

  public Set getSourceIdsFromBundleIfPossible(KeyableBean target) {
    HashSet results = new HashSet();
    // A target whose type doesn't fit the array's component type yields an empty set.
    if(TypeUtil.isNominallyOrStructurallyAssignable(getLinkData().getFeatureType().getComponentType(), target.getIntrinsicType())){
      // Reads the raw key rather than loading the container bean; a null FK means the target has
      // no source.
      Key containerId = (Key) InternalMethods.asKeyableBeanInternal(target).getRawFieldValue(InternalMethods.asIEntityPropInfoInternal(getLinkData()).asArray().getAssociatedProperty());
      if (containerId != null) {
        results.add(containerId);
      }
    }
    return results;
  }
}
