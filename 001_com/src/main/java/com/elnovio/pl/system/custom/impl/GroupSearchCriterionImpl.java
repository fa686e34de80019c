/*
 * Restricts a column to an assigned group, optionally widened to every child group that the group
 * finder returns. isSet gates addCriteria, which writes into the table object's restriction.
 * Without an assigned group id, nothing is added.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.custom.GroupSearchCriterion;
import com.elnovio.pl.system.custom.gen.GroupSearchCriterionStub;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityPropertyInfo;

import java.util.Collection;
import java.util.Iterator;

/**
 * Search criterion for entities that contain group information.
 */
@SuppressWarnings({"serial"})
public class GroupSearchCriterionImpl extends GroupSearchCriterionStub implements GroupSearchCriterion {

  public void addCriteria(IEntityPropertyInfo columnName, TableObject tableObject) {
    if (isSet()) {
      // Add in the child groups, if applicable
      if (isIncludeSubGroups() != null && isIncludeSubGroups().equals(Boolean.TRUE)) {
        Collection allChildGroups = PLDependencies.getGroupFinder().findAllChildGroups(getAssignedToGroupID());
        // The child groups fill the first slots and the assigned group takes the last, so two
        // children give a three-element array with the group at index 2.
        Key[] ids = new Key[allChildGroups.size() + 1];
        int i = 0;
        for (Iterator iterator = allChildGroups.iterator(); iterator.hasNext(); i++) {
          GroupBase group = (GroupBase) iterator.next();
          ids[i] = group.getId();
        }
        ids[allChildGroups.size()] = getAssignedToGroupID();
        tableObject.getRestriction()
            .compareValueListWithInClause(columnName, ids);
      } else {
        tableObject.getRestriction().compareEquals(columnName, getAssignedToGroupID(), true);
      }
    }
  }

  public boolean isSet() {
    return getAssignedToGroupID() != null;
  }

}
