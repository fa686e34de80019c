/*
 * Static helpers that return the keys of a parent group's sub-groups, found through the shared
 * group finder. One helper keeps only the sub-groups of a requested type, and the other returns
 * every sub-group id.
 */
package com.elnovio.pl.domain.assignment;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

import typekey.GroupType;

/**
 * Helpers for finding sub-group ids of a parent group.
 *
 */
public class GroupSelectorUtil {
  
  /**
   * Loads the Group beans under the parent and keeps the ids of those whose type equals
   * subGroupType. The list is presized to the full sub-group count.
   */
  public static List<Key> findSubGroupIdsOfType(Key parentGroupID, GroupType subGroupType) {
    IQueryBeanResult<Group> subGroups = PLDependencies.getGroupFinder().findByParentId(parentGroupID);
    List<Key> result = new ArrayList<Key>(subGroups.getCount());
    for (Group subGroup : subGroups) {
      if (subGroup.getGroupType().equals(subGroupType)) {
        result.add(subGroup.getID());
      }
    }
    return result;
  }


  /**
   * Uses the finder's id-only query and copies the result into a new mutable list.
   */
  public static List<Key> findAllSubGroupIds(Key parentGroupID) {
    return Lists.newArrayList(PLDependencies.getGroupFinder().findGroupIdsByParentId(parentGroupID));
  }

}
