/*
 * Serves as the base for links whose FK lives on a join entity. The link's source is the container
 * entity that the join row points at through another FK. The constructor fails unless the owner
 * has such an FK.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Iterator;
import java.util.Set;

public abstract class AbstractJoinArrayLink extends AbstractLink {
  public AbstractJoinArrayLink(ILinkPropertyInfo fkData) {
    super(fkData);
    // getOwnerLink scans the owner's properties, so a join class without a qualifying FK is
    // rejected here.
    if (getOwnerLink() == null) {
      throw new IllegalArgumentException("JoinArrayLinkDB can only be constructed with an FK from a join class; instead got \"" + fkData + "\"");
    }
  }

  public IEntityType getSourceType() {
    return (IEntityType) getFKToContainer().getFeatureType();
  }

  /**
   * Always goes to getSourceIds, with no in-memory shortcut and no check for a temporary ID.
   */
  public Set getSourceIdsFromBundleIfPossible(KeyableBean target) {
    return getSourceIds(target.getID());
  }

  protected ILinkPropertyInfo getFKToContainer() {
    return getOwnerLink();
  }

  /**
   * Picks the first non-virtual link on the owner that has associated arrays, in
   * getDMFileProperties order. Returns null if there is none.
   */
  private ILinkPropertyInfo getOwnerLink() {
    IEntityTypeInternal classData = InternalMethods.asIEntityTypeInternal(getLinkData().getOwnersType_Entity());
    ILinkPropertyInfo fkToContainer = null;
    Iterator<IEntityPropInfoInternal> iterator = classData.getDMFileProperties();
    while (iterator.hasNext()) {
      IEntityPropInfoInternal info = iterator.next();
      if (info.isLink() && !info.asLink().isVirtual() && info.asLink().hasAssociatedArrays()) {
        fkToContainer = info.asLink();
        break;
      }
    }
    return fkToContainer;
  }
}
