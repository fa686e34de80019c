/*
 * Finds which users of a group tree are tied to a geographic zone, or are nearest to an address.
 * matchRegion gathers member user keys, filtered by the optional UserFilter, from the group and,
 * when isDirectSubGroupsOnly() is false, every subgroup below it. It then queries UserRegion rows
 * whose region holds the zone, in slices of 2000 keys on SQL Server. matchUsingProximitySearch
 * geocodes the address, walks the same group tree keeping only users within a tenth of a mile of
 * the closest one found, and sorts them by distance.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UserRegionMatcher
    extends RegionMatcherBase
{
  /**
   * Tolerance in millimetres, the same unit as GeodataUtils.getGCDistanceInMillimeters, so the two
   * can be added and compared directly.
   */
  long _TENTHS_MILE = GeodataConstants.TENTH_MILE_IN_MILLIMETERS;
  /**
   * Optional; when null, every member is accepted in both searches.
   */
  private UserFilter _userFilter;

  public UserRegionMatcher( Key groupId, boolean directSubGroupsOnly)
  {
    this(groupId, directSubGroupsOnly, null);
  }
  
  public UserRegionMatcher( Key groupId, boolean directSubGroupsOnly, final UserFilter userFilter )
  {
    super(groupId, directSubGroupsOnly);
    _userFilter = userFilter;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Key> matchRegion( Country country, ZoneType zoneType, String zone )
  {
    // An unknown group id yields an empty list rather than an exception.
    GroupBase group = PLDependencies.getGroupFinder().findById( getGroupId());
    if (group == null) {
      return Collections.emptyList();
    }
    Country tCountry = country;
    if (tCountry == null) {
      tCountry = PLDependencies.getCommonDependencies().getDefaultCountry();
    }
    Set<Key> usersToCheck = findUsersForGroups(group);
    // Above 2000 users on SQL Server the keys are split so that no single IN clause holds more
    // than 2000 values; other databases get one query.
    if( DatabaseDependencies.getDatabase().getDBType().isSQLServer() && usersToCheck.size() > 2000 ) {
      return findChunkedUsersMatchingZonesForSQLServer(zoneType, zone, usersToCheck, tCountry);
    } else {
      return findUsersMatchingZones(usersToCheck, tCountry, zoneType, zone);
    }
  }

  /**
   * Collects the users closest to the given address, searching the group and, unless
   * restricted to direct subgroups, its subgroups recursively.
   *
   * @param groupId       "root" group
   * @param matchesSoFar  List of KeyDistances
   * @param address       address parameter
   * @return the updated list of KeyDistances
   */
  protected List<KeyDistance> recursiveProximitySearch(Key groupId, List<KeyDistance> matchesSoFar,
                                                    AddressBase address)
  {
    GroupFinder groupFinder = PLDependencies.getGroupFinder();
    GroupBase group = groupFinder.findById( groupId );
    if( group == null ) {
      return matchesSoFar;
    }
    // Stays 0 for an empty list, but the empty check below sends that case to the reset branch
    // anyway.
    long currentMinDistance = 0;
    if ( !matchesSoFar.isEmpty() ){
      currentMinDistance = matchesSoFar.get(0).getDistance();
    }
    GroupUser[] members = group.getMembers();
    for( GroupUser member : members ) {
      UserBase user = member.getUser();
      if(_userFilter != null && !_userFilter.accept(user)) continue;
      Person contact = user.getContact();
      AddressBase contactAddress = contact.getPrimaryAddress();
      // Members without a geocoded primary address are skipped, so they never appear in proximity
      // results.
      if (contactAddress == null || !contactAddress.isSuccessfullyGeocoded())
        continue;
      long distance = GeodataUtils.getGCDistanceInMillimeters( address.getLatitude(), contactAddress.getLatitude(),  address.getLongitude(), contactAddress.getLongitude());
      // If the current minimum distance is less than or equal to the new distance value (plus one tenth of a mile), then:
      if (( currentMinDistance <= ( distance + _TENTHS_MILE ) ) && !matchesSoFar.isEmpty() ) {
        // In this branch currentMinDistance is not updated, so later members of the same group are
        // still compared with the earlier minimum. The next group rereads it from element 0.
        if (  distance < currentMinDistance ) {
          // Insert new user on top of list.
          // First swap out the first element.
          KeyDistance nkd = matchesSoFar.get(0);
          matchesSoFar.set(0, new KeyDistance(member.getUser().getId(),distance) );
          // Now add old first element at end of list.
          matchesSoFar.add( nkd );
        }
        else if ( ( currentMinDistance + _TENTHS_MILE ) > distance )
        {
          // Add new user at end of list.
          matchesSoFar.add(new KeyDistance(member.getUser().getId(),distance));
        }
      }
      else {
        // If the current minimum distance is over 10th of a mile greater than the new distance value, remove all current
        // entries and add new user with its distance to empty list.
        matchesSoFar.clear();
        matchesSoFar.add(new KeyDistance(member.getUser().getId(),distance));
        currentMinDistance = distance;
      }
    }

    // The same list instance is threaded through the recursion, so subgroup members are judged
    // against the minimum left by earlier groups.
    if( !isDirectSubGroupsOnly()) {
      IQueryBeanResult subGroups = groupFinder.findByParentId( groupId );
      for( final Iterator i = subGroups.iterator(); i.hasNext(); ) {
        GroupBase subGroup = (GroupBase) i.next();
        matchesSoFar = recursiveProximitySearch( subGroup.getId(), matchesSoFar, address );
      }
    }
    return matchesSoFar;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Key> matchUsingProximitySearch( AddressBase address ) {
    if (address == null)
      return Collections.emptyList();
    // Success is checked on the returned address, which may differ from the one passed in.
    AddressBase _address = address.geocodeSynchronouslyIfNecessary();
    
    boolean successfulGeocode = _address.isSuccessfullyGeocoded();   
    if (!successfulGeocode) {
      PLLoggerCategory.GEODATA.error("Could not geocode address ["+address+"]; cannot do user assignment based on proximity search");
      return Collections.emptyList();
    }

    List<KeyDistance> kdResult = new LinkedList<KeyDistance>();
    kdResult = recursiveProximitySearch(getGroupId(), kdResult, address);
    // Compares instead of subtracting, so large millimetre distances cannot overflow an int.
    // Collections.sort is stable, so equal distances keep their search order.
    Collections.sort( kdResult, new Comparator<KeyDistance>() {
      @Override
      public int compare(final KeyDistance o1, final KeyDistance o2) {
        long d1 = o1.getDistance();
        long d2 = o2.getDistance();
        if( d1 == d2 ) return 0;
        return (  d1 > d2 ? 1 : -1 );
      }
    } );
    // Keys come out nearest first; the distances are discarded.
    List<Key> result = new ArrayList<Key>( kdResult.size() );
    for( KeyDistance aKdResult : kdResult ) {
      result.add(aKdResult.getKey());
    }
    return result;
  }

  /**
   * Keys go into a HashSet, so a user who belongs to several groups in the tree is checked only
   * once.
   */
  private Set<Key> findUsersForGroups(GroupBase group) {
    Set<Key> usersToCheck = new HashSet<Key>();
    GroupUser[] members = group.getMembers();
    for (GroupUser member : members) {
      // Null array entries are skipped. The filter sees the user bean, but the set stores the user
      // id.
      if (member != null) {
        if(_userFilter == null || _userFilter.accept(member.getUser())) {
          usersToCheck.add( member.getUserID() );
        }
      }
    }
    if( !isDirectSubGroupsOnly() ) {
      IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId( group.getId() );
      for( final Iterator i = subGroups.iterator(); i.hasNext(); ) {
        GroupBase subGroup = (GroupBase) i.next();
        // Each subgroup builds its own set, which is merged here; recursion depth follows the
        // depth of the group tree.
        usersToCheck.addAll( findUsersForGroups( subGroup ) );
      }
    }
    return usersToCheck;
  }

  private List<Key> findChunkedUsersMatchingZonesForSQLServer( ZoneType zoneType, String zone, Set<Key> userKeys , Country tCountry) {
    List<Key> matches = new ArrayList<Key>();
    List<Key> userKeyList = new ArrayList<Key>(userKeys);
    // For example, 4500 keys give slices 0–2000, 2000–4500 capped to 4000, then 4000–4500: three
    // queries. Slice order follows HashSet iteration, so it is arbitrary.
    for( int i = 0, last ; i < userKeyList.size(); i = last ) {
      last = Math.min( i + 2000, userKeyList.size() );
      List<Key> slice = userKeyList.subList( i, last );
      matches.addAll( findUsersMatchingZones( slice, tCountry, zoneType, zone ) );
    }
    return matches;
  }

  private List<Key> findUsersMatchingZones( Collection<Key> userKeys , Country country, ZoneType zoneType, String zone) {
    List<Key> matches = new ArrayList<Key>();
    QueryImpl regionQuery = new QueryImpl(RegionZone.TYPE.get());
    // Region zones are narrowed by zone type and country with exact matches, and by zone code
    // ignoring case.
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.COUNTRY_PROP.get(), country, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(RegionZone.CODE_PROP.get(), zone, true);
    QueryImpl userRegionQuery = new QueryImpl(UserRegion.TYPE.get());
    userRegionQuery.getPrimaryTableObject().getRestriction().compareValueListWithInClause(UserRegion.USER_PROP.get(), userKeys.toArray() );
    // Keeps UserRegion rows whose region is among the regions of the matching zones, computed as a
    // subselect.
    userRegionQuery.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(UserRegion.REGION_PROP.get(), RegionZone.REGION_PROP.get(), regionQuery);
    // Only the UserID column is fetched. One key is added per matching UserRegion row, so a user
    // linked to several matching regions appears more than once.
    IQueryResult<KeyableBean, QueryRow> qp = userRegionQuery.select(new QueryColumnBeanPath("UserRegion.UserID"));
    for (QueryRow qr: qp) {
      matches.add((Key) qr.getColumn(0));
    }
    return matches;
  }
  
  /**
   * Filters for use to refine the users list returned 
   */
  public interface UserFilter {
    /**
     * Returns true if the user should be included in the result
     */
    public boolean accept(UserBase user);
  }

  /**
   * Pairs a user key with its great-circle distance in millimetres from the searched address.
   */
  private class KeyDistance {

    KeyDistance( final Key k, final long d ) {
      _key = k;
      _distance = d;
    }

    long getDistance() { return _distance; }
    
    Key  getKey() { return _key; }
    
    Key _key;
    long _distance;
  }
}
