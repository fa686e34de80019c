/*
 * Turns a group search criterion into a query restriction on a table. With a group ID assigned,
 * the given property must equal that ID, or, when sub-groups are included, match the group or any
 * of its child groups.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.GroupSearchCriterion;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Iterator;

public class GroupSearchCriterionImpl extends AbstractVersionableBeanProxy implements GroupSearchCriterionInternalMethods {

  public GroupSearchCriterionImpl(GroupSearchCriterion owner) {
    super(owner);
  }

  @Override
  protected GroupSearchCriterion getOwner() {
    return (GroupSearchCriterion) super.getOwner();
  }

  /**
   * Adds nothing when the owner reports the criterion as not set, so a table passed in with no
   * assigned group is left unrestricted.
   */
  public void addCriteria(IEntityPropertyInfo property, TableObject table) {
    if (getOwner().isSet()) {
      // A null include-sub-groups flag counts as false and falls through to the plain equality
      // branch.
      if (getOwner().isIncludeSubGroups() != null && getOwner().isIncludeSubGroups().equals(true)) {
        Collection<Group> subGroups = PLDependencies.getGroupFinder().findAllChildGroups(InternalMethods.asGroupSearchCriterionInternal(this.getOwner()).getAssignedToGroupID());
        // One slot per child group plus a last slot for the assigned group itself; with three
        // children, indices 0 to 2 hold their IDs and index 3 holds the group's own ID.
        Key[] keys = new Key[subGroups.size()+1];
        int i = 0;
        Iterator<Group> it = subGroups.iterator();
        while (it.hasNext()) {
          Group subGroup = it.next();
          keys[i] = subGroup.getID();
          i++;
        }
        keys[subGroups.size()] = InternalMethods.asGroupSearchCriterionInternal(this.getOwner()).getAssignedToGroupID();
        table.getRestriction().compareValueListWithInClause(property, keys);
      } else {
        table.getRestriction().compareEquals(property, InternalMethods.asGroupSearchCriterionInternal(this.getOwner()).getAssignedToGroupID(), true);
      }
    }
  }

  /**
   * True only when a group ID is assigned; the sub-groups flag alone never makes the criterion
   * set.
   */
  public boolean isSet() {
    return InternalMethods.asGroupSearchCriterionInternal(this.getOwner()).getAssignedToGroupID() != null;
  }


}
