package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.logging.Logger;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Finds the groups at or under a parent group that are mapped, through GroupRegion and
 * RegionZone, to a given zone, optionally restricted to a group type.
 */
class GroupRegionMatcher extends RegionMatcherBase {

  private GroupType _groupType;

  /**
   * A null groupType matches groups of any type. directSubGroupsOnly is handled by the base class.
   */
  public GroupRegionMatcher(Key groupId, GroupType groupType, boolean directSubGroupsOnly) {
    super(groupId, directSubGroupsOnly);
    _groupType = groupType;
  }

  /**
   * Returns the IDs of the parent group and its sub-groups whose regions contain a zone
   * of the given type, country and code, or null if no match can be attempted.
   */
  @Override
  public List<Key> matchRegion(Country country, ZoneType zoneType, String zoneCode) {
    // find all region zones that match the region criteria for our subgroups
    List<Key> matchingGroupIDs = matchToSubGroups(getGroupId(), country, zoneType, zoneCode);

    // This may be null, meaning no match could be attempted, which differs from an empty list.
    return matchingGroupIDs;
  }

  /**
   * Proximity searching isn't supported for groups.
   */
  @Override
  public List<Key> matchUsingProximitySearch(AddressBase address) {
    // This always throws, so group assignment must match by zone only.
    throw new RuntimeException("Proximity search cannot be used for group assignment.");
  }

  /**
   * Finds the groups at or under the given group that are mapped to the zone.
   * Uses the default country when none is given; on SQL Server large key sets are queried in chunks.
   */
  private List<Key> matchToSubGroups(Key groupId, Country country, ZoneType zoneType, String zoneCode) {
    // debugging information on the group assignments
    if (getAssignmentLogger().isDebugEnabled()) {
      dumpGroupsForDebugging(groupId, zoneType, zoneCode);
    }

    // null signals that the criteria cannot be matched at all. Callers see that as different from
    // zero matches.
    if (zoneType == null || zoneCode == null) {
      // we can't match this type of criteria
      return null;
    }

    Set<Key> subGroupKeys = getGroupAndChildrenKeys(groupId);
    if (subGroupKeys == null) {
      return null; // shortcut in case we already know that there are no sub groups
    }
    // A missing country falls back to the default country, so the country restriction is always
    // applied.
    Country tCountry = country;
    if (tCountry == null) {
       tCountry = PLDependencies.getCommonDependencies().getDefaultCountry();
    }
    // SQL Server accepts at most 2100 parameters per request, so IN lists of more than 2000 keys
    // are split into chunks.
    if (DatabaseDependencies.getDatabase().getDBType().isSQLServer() && subGroupKeys.size() > 2000) {
      return getChunkedGroupsMatchingZoneForSQLServer(zoneType, zoneCode, subGroupKeys, tCountry);
    } else {
      return getGroupsMatchingZone(zoneType, zoneCode, subGroupKeys, tCountry);
    }
  }

  private List<Key> getChunkedGroupsMatchingZoneForSQLServer(ZoneType zoneType, String zoneCode, Set<Key> subGroupKeys, Country tCountry) {
    List<Key> matchingGroupIDs = new ArrayList<Key>();
    // The set is copied into a list so that it can be cut by index.
    List<Key> keysList = new ArrayList<Key>(subGroupKeys);
    for (int offset = 0; offset < keysList.size(); ) {
      // For example, 4500 keys are queried as [0,2000), [2000,4000) and [4000,4500).
      int chunkTopIndex = Math.min(offset + 2000, keysList.size());
      List<Key> subListGroups = keysList.subList(offset, chunkTopIndex);
      List<Key> subListMatchingGroupIds = getGroupsMatchingZone(zoneType, zoneCode, subListGroups, tCountry);
      matchingGroupIDs.addAll(subListMatchingGroupIds);
      offset = chunkTopIndex;
    }
    return matchingGroupIDs;
  }

  private List<Key> getGroupsMatchingZone(ZoneType zoneType, String zoneCode, Collection<Key> subGroupKeys, Country tCountry) {
    List<Key> matchingGroupIDs = new ArrayList<Key>();
    QueryImpl<RegionZone> regionZoneQuery = new QueryImpl<RegionZone>(RegionZone.TYPE.get());
    // Zone type and country must match exactly. Only the zone code is compared ignoring case.
    regionZoneQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.ZONETYPE_PROP.get(), zoneType, true);
    regionZoneQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.COUNTRY_PROP.get(), tCountry, true);
    regionZoneQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(RegionZone.CODE_PROP.get(), zoneCode, true);

    QueryImpl<GroupRegion> groupRegionQuery = new QueryImpl<GroupRegion>(GroupRegion.TYPE.get());
    groupRegionQuery.getPrimaryTableObject().getRestriction().compareValueListWithInClause(GroupRegion.GROUP_PROP.get(), subGroupKeys.toArray());
    // This keeps only group regions whose region has a RegionZone row matching the criteria above.
    groupRegionQuery.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(GroupRegion.REGION_PROP.get(), RegionZone.REGION_PROP.get(), regionZoneQuery);

    if (_groupType != null) {
      // join to the group to check the type of the group.
      groupRegionQuery.getPrimaryTableObject().join(GroupRegion.GROUP_PROP.get())
            .getRestriction().compareEquals(GroupBase.GROUPTYPE_PROP.get(), _groupType, true);
    }
    // Only the group ID column is selected, so no GroupRegion beans are loaded.
    IQueryResult<KeyableBean, QueryRow> qp = groupRegionQuery.select(new QueryColumnBeanPath("GroupRegion.GroupID"));
    for (QueryRow qr : qp) {
      Key foundGroupId = (Key)qr.getColumn(0);
      matchingGroupIDs.add(foundGroupId);
    }
    return matchingGroupIDs;
  }


  /**
   * This runs an extra query, so it is only called when debug logging is on.
   */
  private void dumpGroupsForDebugging(Key groupId, ZoneType zoneType, String zoneCode) {
    if (groupId == null) {
      getAssignmentLogger().debug("GroupRegionMatcher: parent group id is null");
    }
    else {
      IQueryBeanResult<GroupBase> queryProcessor = getGroupAndChildren(groupId);

      final GroupBase parent = PLDependencies.getGroupFinder().findById(groupId);
      getAssignmentLogger().debug("GroupRegionMatcher: List of potential groups for : " + parent);
      for (GroupBase group : queryProcessor) {
        getAssignmentLogger().debug("-> " + group.getDisplayName());
      }
    }
    getAssignmentLogger().debug("attempting to find a group of type " + _groupType
            + " to region " + zoneCode + " of type " + zoneType + " that's a child of " + getGroupId());
  }

  public Logger getAssignmentLogger() {
    return PLLoggerCategory.ASSIGNMENT;
  }
}
