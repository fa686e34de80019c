/*
 * Base for matchers that turn a region or an address into a list of group keys beneath a starting
 * group. It holds the starting group key and a flag that limits the search to direct sub-groups,
 * and offers helpers that read groups through the shared group finder. getGroupAndChildrenKeys
 * builds the candidate key set: the starting group, its children and, unless the flag is set,
 * every deeper descendant by recursion. A null starting group is replaced by the current user's
 * root group for the child lookup.
 */
package com.elnovio.pl.domain.assignment;

import com.google.common.collect.Lists;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Address;
import entity.Group;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.ZoneType;

/**
 * Subclass this to build another RegionMatcher.  Look at GroupRegionMatcher
 *
 */
public abstract class RegionMatcherBase {

  /**
   * Null makes the child lookup start from the current user's root group.
   */
  private Key _groupId;
  private boolean _directSubGroupsOnly;

  protected RegionMatcherBase(Key belowGroupId, boolean directSubGroupsOnly) {
    _groupId = belowGroupId;
    _directSubGroupsOnly = directSubGroupsOnly;
  }

  public Key getGroupId() {
    return _groupId;
  }

  public boolean isDirectSubGroupsOnly() {
    return _directSubGroupsOnly;
  }

  /**
   * Match a region.
   */
  public abstract List<Key> matchRegion(Country country, ZoneType zoneType,
                               String zone);

  /**
   * Match using proximity search.
   */
  public abstract List<Key> matchUsingProximitySearch(Address address);

  /**
   * Find sub-groups of this group_id, or all groups if it is null
   */
  protected IQueryBeanResult getGroupAndChildren(Key groupId) {
    GroupFinder groupFinder = PLDependencies.getGroupFinder();
    if (groupId == null) {
      return groupFinder.findAllGroups();
    } else {
      return groupFinder.findByParentId(groupId);
    }
  }

  /**
   * Unlike getGroupAndChildren, a null id resolves to the current user's root group rather than
   * all groups. Only child ids are returned, not the group itself.
   */
  protected List<Key> getGroupAndChildrenWithNullGroupIdAsRoot(Key groupId) {
    GroupFinder groupFinder = PLDependencies.getGroupFinder();
    Key searchId = groupId;
    if (groupId == null) {
      Group rootGroup = groupFinder.findRootGroupForCurrentUser();
      searchId = rootGroup.getID();
    }

    return Lists.newArrayList(groupFinder.findGroupIdsByParentId(searchId));
  }

  /**
   * Example: for a parent P with children A and B and a grandchild C under A, the flag off gives
   * {P, A, B, C} and the flag on gives {P, A, B}. With a null id the root group is not added, only
   * its children and their descendants.
   */
  protected Set<Key> getGroupAndChildrenKeys(Key groupId) {
    Set<Key> keys = new HashSet<Key>();

    if (groupId != null) {
      keys.add(groupId);
    }

    List<Key> subGroups = getGroupAndChildrenWithNullGroupIdAsRoot(groupId);
    keys.addAll(subGroups);

    // gather the subgroup keys only if descendants are required as well
    if (!isDirectSubGroupsOnly()) {
      for (Key subGroup : subGroups) {
        // Each recursive call also adds the child itself again, which the set absorbs.
        keys.addAll(getGroupAndChildrenKeys(subGroup));
      }
    }

    return keys;
  }
}
