/*
 * Base for matchers that turn a location into a list of keys: subclasses match by country, zone
 * type and local zone code, or by proximity to an address, while this class holds the group to
 * search below and whether only direct subgroups count. Its protected helpers query groups by
 * parent through the GroupFinder dependency, treating a null group ID either as every group or as
 * the current user's root group.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.database.IQueryBeanResult;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class RegionMatcherBase extends AbstractLogEnabled {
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

  public abstract List<Key> matchRegion(
      Country country,
      ZoneType zoneType,
      String localZoneCode);

  public abstract List<Key> matchUsingProximitySearch( AddressBase searchCriteria );

  /**
   * A null ID returns every group via findAllGroups; otherwise only what findByParentId returns
   * for that parent.
   */
  protected IQueryBeanResult getGroupAndChildren( Key groupId ) {
    GroupFinder groupFinder = PLDependencies.getGroupFinder();
    if (groupId == null) {
      return groupFinder.findAllGroups();
    }
    return groupFinder.findByParentId(groupId);
  }

  protected IQueryBeanResult getGroupAndChildrenWithNullGroupIdAsRoot( Key groupId ) {
    GroupFinder groupFinder = PLDependencies.getGroupFinder();
    Key searchId = groupId;
    if (groupId == null) {
      GroupBase rootGroup = groupFinder.findRootGroupForCurrentUser();
      searchId = rootGroup.getID();
    }
    return groupFinder.findByParentId(searchId);
  }

  /**
   * Returns groupId itself (null included) plus its children, recursing into each child unless
   * direct subgroups only is set. Example: A has children B and C, and B has child D; recursive
   * gives {A, B, C, D}, direct only gives {A, B, C}.
   */
  protected Set<Key> getGroupAndChildrenKeys( Key groupId ) {
    Set<Key> keys = new HashSet<Key>();
    keys.add(groupId);

    // Q: How come we always use a group id to get groups?
    // A: We do not; null group id means root group
    IQueryBeanResult subGroups =
        getGroupAndChildrenWithNullGroupIdAsRoot(groupId);

    Iterator iterator = subGroups.keyIterator();
    while(iterator.hasNext()) {
      keys.add((Key) iterator.next());
    }

    if (!isDirectSubGroupsOnly()) {
      iterator = subGroups.keyIterator();
      while(iterator.hasNext()) {
        Key subGroup = (Key) iterator.next();
        keys.addAll(getGroupAndChildrenKeys(subGroup));
      }
    }

    return keys;
  }
}
