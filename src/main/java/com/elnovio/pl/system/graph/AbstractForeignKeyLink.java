/*
 * Serves as the base for links that follow a foreign key from a keyable source entity to its
 * target. The constructor refuses a non-keyable owner. The bundle lookup prefers an associated
 * array on the target bean. Otherwise it falls back to the subclass's getSourceIds for stored
 * keys.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

abstract public class AbstractForeignKeyLink extends AbstractLink {
  protected AbstractForeignKeyLink(ILinkPropertyInfo fkData) {
    super(fkData);
    // The owner checked here is the same type that getSourceType returns.
    if (!InternalMethods.asIEntityTypeInternal(getLinkData().getOwnersType_Entity()).isKeyable()) {
      throw new IllegalArgumentException("ForeignKeyLink requires a Keyable source; got \"" + fkData + "\"");
    }
  }

  /**
   * With an associated array, the result holds the IDs of the array's beans. It is empty when the
   * target type doesn't fit the FK's feature type. Without such an array, a temporary target ID
   * yields an empty set, and a stored ID goes to getSourceIds.
   */
  public Set getSourceIdsFromBundleIfPossible(KeyableBean target) {
    ILinkPropInfoInternal linkData = InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) getLinkData());
    //If we have an associated array, just take the source ids from there.
    if (linkData.hasAssociatedArrays() && linkData.getAssociatedPropertyForType(target.getIntrinsicType()) != null) {
      Set result = new HashSet();
      if(TypeUtil.isNominallyOrStructurallyAssignable(getLinkData().getFeatureType(), target.getIntrinsicType())){
        // The array property is chosen from the target's runtime type, so different subtypes can
        // read different arrays.
        KeyableBean[] beans = (KeyableBean[]) target.getFieldValue(linkData.getAssociatedPropertyForType(target.getIntrinsicType()));
        for (int i = 0; i < beans.length; i++) {
          result.add(beans[i].getID());
        }
      }
      return result;
    } else {
      //A target with a temporary id has no stored sources to look up.
      if (target.getID().isTemporary()) {
        return Collections.emptySet();
      } else {
        return getSourceIds(target.getID());
      }
    }
  }

  public IEntityType getSourceType() {
    return getLinkData().getOwnersType_Entity();
  }
}
