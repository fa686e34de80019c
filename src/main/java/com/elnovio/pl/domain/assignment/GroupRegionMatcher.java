/*
 * Finds which groups under a given parent group cover a named zone, and returns their keys.
 * matchRegion first gathers the parent and its sub-groups through the base class, which includes
 * every descendant unless the matcher was built for direct sub-groups only. A null country falls
 * back to the user's default. One GroupRegion query then keeps the gathered keys that have a
 * region whose RegionZone matches the zone type, country and code, optionally narrowed to the
 * configured group type. On SQL Server, more than 2000 keys are split into 2000-key slices that
 * are queried separately and concatenated, and proximity search always throws.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Address;
import entity.Group;
import entity.GroupRegion;
import entity.RegionZone;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.util.LocaleUtil;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

import typekey.Country;
import typekey.GroupType;
import typekey.ZoneType;

/**
 * Responsible for matching an entire Group to the optional
 * zoneType and zone. You can specify a group type; the result
 * returned is the ids of the matching groups.
 *
 */
class GroupRegionMatcher extends RegionMatcherBase {

  /**
   * Optional filter on the matched groups; when null, groups of any type are returned.
   */
  private GroupType _groupType;

  public GroupRegionMatcher(Key groupId, GroupType groupType, boolean directSubGroupsOnly) {
    super(groupId, directSubGroupsOnly);
    _groupType = groupType;
  }

  @Override
  public List<Key> matchRegion(Country country, ZoneType zoneType, String zone) {
    return matchToSubGroups(getGroupId(), country, zoneType, zone);
  }

  @Override
  public List<Key> matchUsingProximitySearch(Address address) {
    throw new RuntimeException("Proximity search cannot be used for group assignment.");
  }

  private List<Key> matchToSubGroups(Key groupId, Country country, ZoneType zoneType, String zone) {
    // The debug dump runs before the null checks, so it is logged even for calls that go on to
    // return null.
    if (getAssignmentLogger().isDebugEnabled()) {
      dumpGroupsForDebugging(groupId, zoneType, zone);
    }

    // if zonetype and/or region is null, matching cannot be done. return null
    if (zoneType == null || zone == null) {
      return null;
    }

    Set<Key> subGroupKeys = getGroupAndChildrenKeys(groupId);

    if (subGroupKeys == null) {
      return null;
    }

    Country tCountry = country;
    // With a null country, RegionZone rows are still filtered, by the current user's default
    // country.
    if (tCountry == null) {
      tCountry = LocaleUtil.getUserDefaultCountry();
    }

    // On SQL Server, more than 2000 keys are queried in chunks.
    if (DBType.getCurrentType().isSQLServer() && subGroupKeys.size() > 2000) {
      return getChunkedGroupsMatchingZoneForSQLServer(zoneType, zone, subGroupKeys, tCountry);
    } else {
      return getGroupsMatchingZone(zoneType, zone, subGroupKeys, tCountry);
    }
  }

  /**
   * Example: 4500 keys are queried as slices [0,2000), [2000,4000) and [4000,4500), and the three
   * result lists are appended in that order.
   */
  private List<Key> getChunkedGroupsMatchingZoneForSQLServer(ZoneType zoneType, String zone, Set<Key> subGroupKeys, Country tCountry) {
    List<Key> matches = new ArrayList<Key>();

    // Copied into a list so that index-based subList slices can be taken from the set.
    List<Key> subGroups = new ArrayList<Key>(subGroupKeys);

    for (int current = 0, last; current < subGroups.size(); current = last) {
      last = Math.min(current+2000, subGroups.size());
      List<Key> slice = subGroups.subList(current, last);
      matches.addAll(getGroupsMatchingZone(zoneType, zone, slice, tCountry));
    }
    return matches;
  }


  /**
   * Builds a RegionZone query for the zone and nests it as a subselect inside a GroupRegion query
   * limited to the given group keys, then reads back only the group id column.
   */
  private List<Key> getGroupsMatchingZone(ZoneType zoneType, String zone, Collection<Key> subGroupKeys, Country tCountry) {
    List<Key> matches = new ArrayList<Key>();

    // An empty key collection returns an empty list before any query is built, so no IN clause
    // with zero values is issued.
    if (subGroupKeys.isEmpty()) {
      return matches;
    }

    // First, find any rows in regionZone that match the criteria.
    QueryImpl<RegionZone> regionQuery = new QueryImpl<RegionZone>(RegionZone.TYPE.get());
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.COUNTRY_PROP.get(), tCountry, true);
    // The zone code is compared case-insensitively, while zone type and country must match
    // exactly.
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(RegionZone.CODE_PROP.get(), zone, true);


    // Then find any GroupRegions that match the criteria.
    QueryImpl<GroupRegion> groupRegionQuery = new QueryImpl<GroupRegion>( GroupRegion.TYPE.get());
    groupRegionQuery.getPrimaryTableObject().getRestriction().compareValueListWithInClause(GroupRegion.GROUP_PROP.get(), subGroupKeys.toArray());
    // Keeps only GroupRegion rows whose Region appears in the Region column of the RegionZone
    // query above.
    groupRegionQuery.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(GroupRegion.REGION_PROP.get(), RegionZone.REGION_PROP.get(), regionQuery);

    // Filter by group type if we can
    if (_groupType != null) {
      // Joins from GroupRegion to its Group so the group's type can be restricted as well.
      groupRegionQuery.getPrimaryTableObject().join(GroupRegion.GROUP_PROP.get()).getRestriction().compareEquals(Group.GROUPTYPE_PROP.get(), _groupType, true);
    }

    // Only the group id is selected, so each row's first column is the Key added to the result and
    // no GroupRegion beans are loaded.
    IQueryResult<GroupRegion, QueryRow> qp = groupRegionQuery.select(new QueryColumnBeanPath("GroupRegion.GroupID"));

    for (QueryRow qr : qp) {
      matches.add((Key) qr.getColumn(0));
    }

    return matches;
  }

  /**
   * Lists only what getGroupAndChildren returns for the parent, even when the match itself covers
   * deeper descendants.
   */
  private void dumpGroupsForDebugging(Key groupId, ZoneType zoneType, String zone) {
    if (groupId == null) {
      getAssignmentLogger().debug("GroupRegionMatcher: parent group id is null");
    } else {
      IQueryBeanResult queryProcessor = getGroupAndChildren(groupId);
      Group parent = PLDependencies.getGroupFinder().findById(groupId);
      getAssignmentLogger().debug("GroupRegionMatcher: List of potential groups for : " + parent);

      for (Iterator iterator = queryProcessor.iterator(); iterator.hasNext();) {
        Group group = (Group) iterator.next();
        getAssignmentLogger().debug("-> " + group.getDisplayName());
      }
    }

    getAssignmentLogger().debug("attempting to find a group of type " + _groupType
        + " to region " + zone + " of type " + zoneType
        + " that\'s a child of " + getGroupId());
  }

  /**
   * Shared assignment logger, used for both the debug check and the debug output above.
   */
  public Logger getAssignmentLogger() {
    return PLLoggerCategory.ASSIGNMENT;
  }
}
