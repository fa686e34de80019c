package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Address;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.Person;
import entity.RegionZone;
import entity.User;
import entity.UserRegion;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.util.LocaleUtil;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.ZoneType;

/**
 * A matcher is a collection of methods for matching a region to one or more users who are members of a group.  If no
 * matches are found, an empty list will be returned.  Ordering of the returned keys in general is not specified. 
 * <p/>
 * This class constrains matches to only users who are members of some specific user group.
 * <b>Subclasses may restrict the set of users who eligible for assignments by supplying a <code>UserFilter</code>
 * instance.  A user filter is always checked both for proximity search and zone search.</b>
 * A matcher may optionally match only against users directly in the given group, or the hierarchy
 * under the given group.  Note that if a subgroup is specified for a matcher, then the matcher will only
 * match to a subset of the group restrained by default to the user set. 
 */
public class UserRegionMatcher extends RegionMatcherBase
{
  /**
   * Return true to keep a user eligible. The same filter is applied to both the zone search and
   * the proximity search.
   */
  public interface UserFilter {
    public boolean accept(User user);
  }

  /**
   * Tie tolerance in millimeters, the unit of the distances compared against it. Users whose
   * distances differ by less than this are kept together as equally near.
   */
  long  _TENTHS_MILE = GeodataConstants.TENTH_MILE_IN_MILLIMETERS.longValue();

  private UserFilter _userFilter;

  public UserRegionMatcher(Key groupId, boolean directSubGroupsOnly) {
    this(groupId, directSubGroupsOnly, null);
  }

  public UserRegionMatcher(Key groupId, boolean directSubGroupsOnly, UserFilter userFilter) {
    super(groupId, directSubGroupsOnly);
    _userFilter = userFilter;
  }

  @Override
  public List<Key> matchRegion(Country country, ZoneType zoneType, String zone) {
    Group group = PLDependencies.getGroupFinder().findById(getGroupId());
    if (group == null) {
      return Collections.emptyList();
    }

    if (country == null) {
      country = LocaleUtil.getUserDefaultCountry();
    }
    List<Key> matchingUsersForZones;
    // This is a set, so a user reached through several subgroups is queried only once, and the
    // chunks never overlap.
    Set<Key> usersToCheck = findUsersForGroups(group);

    // On SQL Server, large user sets are queried in chunks of 2000 users
    if (DBType.getCurrentType().isSQLServer() && usersToCheck.size() > 2000) {
      matchingUsersForZones = findChunkedUsersMatchingZonesForSQLServer(zoneType, zone, usersToCheck, country);
    } else {
      matchingUsersForZones = findUsersMatchingZones(usersToCheck, country, zoneType, zone);
    }
    return matchingUsersForZones;
  }


  /**
   * Walks the group, and its subgroups unless only direct members are wanted, threading one list
   * through the calls. Element 0 is read as the nearest match so far. Members failing the filter,
   * or without a successfully geocoded primary address, are skipped.
   */
  protected List<KeyDistance> recursiveProximitySearch(final Key groupId,
                                                       List<KeyDistance> matchesSoFar,
                                                       final Address address) {
    final GroupFinder groupFinder = PLDependencies.getGroupFinder();
    final Group group = groupFinder.findById(groupId);
    if (group == null) {
      return matchesSoFar;
    }
    long currentMinDistance = 0;
    if (!matchesSoFar.isEmpty()) {
      currentMinDistance = matchesSoFar.get(0).getDistance(); 
    }
    
    final GroupUser[] members = group.getMembers();

    for (final GroupUser member : members) {

      User user = member.getUser();

      if (_userFilter != null && !_userFilter.accept(user)) {
        // skip non-accepted users
        continue;
      }

      // Retrieve the user's address and determine the distance
      // from the target address.
      // The distance is measured in millimeters.
      final Person contact = user.getContact();
      final Address contactAddress = contact.getPrimaryAddress();
      if ((contactAddress != null) && contactAddress.isSuccessfullyGeocoded()) {

        final long distance = GeodataUtils.getGCDistanceInMillimeters(address.getLatitude(),
            contactAddress.getLatitude(), address.getLongitude(), contactAddress.getLongitude());

        // With the tolerance at about 160,934 mm and the nearest match at 1,000,000 mm: a user at
        // 950,000 mm becomes element 0 and the old nearest is appended. A user at 1,100,000 mm is
        // appended as a tie. A user at 1,200,000 mm is ignored. A user at 700,000 mm empties the
        // list.
        if (currentMinDistance <= (distance + _TENTHS_MILE) && !matchesSoFar.isEmpty()) {
          // The user is at most a tenth of a mile closer than the current nearest match.

          if (distance < currentMinDistance) {
            // found user closer, but by less than 1/10 mile
            KeyDistance nkd = matchesSoFar.get(0);
            // currentMinDistance is not updated in this branch, so later members of this group are
            // still compared with the earlier nearest distance. The next subgroup call does
            // re-read element 0.
            matchesSoFar.set(0, new KeyDistance(member.getUser().getID(), distance));
            matchesSoFar.add(nkd);
          } else if (currentMinDistance + _TENTHS_MILE > distance) {
            // found user equidistant
            matchesSoFar.add(new KeyDistance(member.getUser().getID(), distance));
          }

        } else {
          // found even closer user
          matchesSoFar.clear();
          matchesSoFar.add(new KeyDistance(member.getUser().getID(), distance));
          currentMinDistance = distance;
        }
      }
    }

    // Each subgroup receives the list built so far and returns it, possibly replaced, so the
    // result must be reassigned.
    if (!isDirectSubGroupsOnly()) {
      // walk the whole tree from this point
      final IQueryBeanResult subGroups = groupFinder.findByParentId(groupId);
      for (final Iterator i = subGroups.iterator(); i.hasNext();) {
        final Group subGroup = (Group) i.next();
        matchesSoFar = recursiveProximitySearch(subGroup.getID(), matchesSoFar, address);
      }
    }
    return matchesSoFar;
  }

  @Override
  public List<Key> matchUsingProximitySearch(Address address) {
    if (address == null) {
      return Collections.emptyList();
    }
    final Address _address = address.geocodeSynchronouslyIfNecessary();
    final boolean successfulGeocode = _address.isSuccessfullyGeocoded();
    if (!successfulGeocode) {
      PLLoggerCategory.GEODATA.error("Could not geocode address [" + address + "]; cannot do user assignment based on proximity search");
      return Collections.emptyList();
    }

    // Recursively go through users
    List<KeyDistance> kdResult = new LinkedList<>();
    kdResult = recursiveProximitySearch(getGroupId(), kdResult, address);

    // sort
    Collections.sort(kdResult, new Comparator<KeyDistance>() {
      @Override
      public int compare(KeyDistance o1, KeyDistance o2) {
        long d1 = o1.getDistance();
        long d2 = o2.getDistance();
        if (d1 == d2) {
          return 0;
        } else {
          // The comparison is done explicitly because casting the long difference to an int could
          // overflow and flip the sign.
          return d1 > d2 ? 1 : -1;
        }
      }
    });

    // extract
    List<Key> result = new ArrayList<Key>(kdResult.size());
    for (KeyDistance aKdResult : kdResult) {
      result.add(aKdResult.getKey());
    }
    return result;
  }

  /**
   * Utility class:  distance and user key, similar to a group user, but without a
   * ref to an actual user.  Used to sort matches by distance.
   */
  private class KeyDistance {
    Key _key;
    long _distance;

    KeyDistance(Key k, long d) {
      _key = k;
      _distance = d;
    }

    long getDistance() {
      return _distance;
    }

    Key getKey() {
      return _key;
    }
  }

  /**
   * Null members are skipped, and the filter is applied before a user key is added. Subgroups are
   * merged recursively unless only direct members are wanted.
   */
  private Set<Key> findUsersForGroups(final Group group) {
    Set<Key> usersToCheck = new HashSet<Key>();
    // collect the accepted members of this group, then those of its subgroups
    final GroupUser[] members = group.getMembers();
    for (final GroupUser member : members) {
      if (member != null && (_userFilter == null || _userFilter.accept(member.getUser()))) {
        usersToCheck.add(InternalMethods.asGroupUserInternal(member).getUserID());
      }
    }
    if (!isDirectSubGroupsOnly()) {
      // walk the whole tree from this point
      IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId(group.getID());
      for (final Iterator i = subGroups.iterator(); i.hasNext();) {
        final Group subGroup = (Group) i.next();
        usersToCheck.addAll(findUsersForGroups(subGroup));
      }
    }
    return usersToCheck;
  }

  private List<Key> findChunkedUsersMatchingZonesForSQLServer(ZoneType zoneType, String zone, Set<Key> userKeys, Country country) {
    List<Key> matches = new ArrayList<Key>();
    List<Key> userKeyList = new ArrayList<Key>(userKeys);
    // last is exclusive. For 4500 keys the slices are [0,2000), [2000,4000) and [4000,4500).
    for (int current = 0, last; current < userKeyList.size(); current = last) {
      last = Math.min(current + 2000, userKeyList.size());
      List<Key> slice = userKeyList.subList(current, last);
      matches.addAll(findUsersMatchingZones(slice, country, zoneType, zone));
    }
    return matches;
  }

  /**
   * Zone type and country must match exactly, while the zone code is compared ignoring case. One
   * key is returned per matching UserRegion row, so a user linked to two matching regions appears
   * twice.
   */
  private List<Key> findUsersMatchingZones(Collection<Key> userKeys, Country country, ZoneType zoneType, String zone)
  {
    List<Key> matches = new ArrayList<Key>();
    // Returning early avoids building a query with an empty IN list.
    if (userKeys.isEmpty()) {
      return matches;
    }
    QueryImpl regionQuery = new QueryImpl(RegionZone.TYPE.get());
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.COUNTRY_PROP.get(), country, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(RegionZone.CODE_PROP.get(), zone, true);

    QueryImpl userRegionQuery = new QueryImpl(UserRegion.TYPE.get());
    userRegionQuery.getPrimaryTableObject().getRestriction().compareValueListWithInClause(UserRegion.USER_PROP.get(),
                                                                       userKeys.toArray());
    userRegionQuery.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(UserRegion.REGION_PROP.get(),
                                                                  RegionZone.REGION_PROP.get(),
                                                                  regionQuery);
    // Only the user ID column is selected, which is why column 0 of each row is the key.
    IQueryResult<KeyableBean,QueryRow> qp = userRegionQuery.select(new QueryColumnBeanPath("UserRegion.UserID"));
    for (Iterator iterator = qp.iterator(); iterator.hasNext();)
    {
      QueryRow qr = (QueryRow)iterator.next();
      matches.add((Key)qr.getColumn(0));
    }
    return matches;
  }

}
