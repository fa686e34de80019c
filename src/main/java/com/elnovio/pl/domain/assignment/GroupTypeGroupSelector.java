package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;
import entity.Group;
import typekey.GroupType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupTypeGroupSelector extends Selector {

  public GroupTypeGroupSelector(AssignmentResolver resolver) {
    super(resolver);
  }

  /**
   * Breadth-first search below parentGroupID, which itself is never tested. It returns the first
   * child of the type found level by level, or null.
   */
  public Key findGroupAssignment(Key parentGroupID, GroupType subGroupType) {
    ArrayList nodesToSearch = new ArrayList();
    Key result = null;

    // Start the breadth-first search at the parentGroupID
    nodesToSearch.add(parentGroupID);

    while (nodesToSearch.size() > 0) {
      // Assume the 1st element is the current group we are searching
      Key currentKey = (Key) nodesToSearch.remove(0);
      result = addChildrenToList(nodesToSearch, currentKey, subGroupType);
      if (result != null) {
        // Found the group type we're looking for (result is set) - exit loop
        break;
      }
      PLLoggerCategory.ASSIGNMENT.debug("GroupTypeGroupSelector: adding children of group " + parentGroupID
                                        + " to the breadth-first search");
    }

    if (result == null) {
      // We scanned the whole tree and did not find a group with this group type. Log a warning
      PLLoggerCategory.ASSIGNMENT.warn("GroupTypeGroupSelector.populateGroupSetByLocationAndReturnRegionMatchCriteria called on group "
                                       + parentGroupID + " with no subgroups of type " + subGroupType.getUnlocalizedName());
    }
    PLLoggerCategory.ASSIGNMENT.debug("GroupTypeGroupSelector: returning " + result);
    return result;
  }

  /**
   * Add the children of the given parent to an existing ArrayList.
   *
   * @param nodesToSearch   the arraylist
   * @param parentGroupID   the parent group whose children are to be added
   * @param groupTypeToFind the group type to look for
   * @return key of the group we found or null
   */
  private Key addChildrenToList(final ArrayList nodesToSearch,
                                final Key parentGroupID,
                                final GroupType groupTypeToFind
  ) {

    Key result = null;
    final IQueryBeanResult qp = PLDependencies.getGroupFinder().findByParentId(parentGroupID);
    for (Iterator it = qp.iterator(); it.hasNext();) {
      Group ithGroup = (Group) it.next();
      Key ithKey = ithGroup.getId();
      GroupType ithGroupType = ithGroup.getGroupType();
      // On a match the search stops, so the remaining siblings are never queued.
      if (ithGroupType.equals(groupTypeToFind)) {
        result = ithKey;
        break;
      } else {
        nodesToSearch.add(ithKey);
      }
    }
    return result;
  }
}
