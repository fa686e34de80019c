/*
 * Finds the groups or users covering an address: each public entry point builds a
 * GroupRegionMatcher or UserRegionMatcher and hands it to one private search, which adds matched
 * keys to the caller's results set and returns a RegionMatchCriteria naming the country, zone type
 * and zone code that matched. The search can first ask the matcher for a proximity search, then
 * walks the country's zone types in configured region order and stops at the first zone code that
 * yields any match. A null return means proximity search answered or nothing matched; the set is
 * the only output in both cases.
 */
package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;
import entity.Address;
import entity.KeyableBean;
import entity.RegionMatchCriteria;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.contact.AddressAutocompleteUtil;

import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.GroupType;
import typekey.ZoneType;

public class LocationSelector extends Selector
{
  public LocationSelector( AssignmentResolver resolver )
  {
    super( resolver );
  }

  /**
   * Group lookup never uses proximity search, so the result always comes from region matching.
   */
  public RegionMatchCriteria populateGroupSetByLocationAndReturnRegionMatchCriteria( GroupType groupType,
                                                                      Address address,
                                                                      Key belowGroupID,
                                                                      boolean directSubGroupsOnly,
                                                                      Set<Key> results )
  {
    GroupRegionMatcher matcher
        = new GroupRegionMatcher(belowGroupID, groupType, directSubGroupsOnly);

    return findByAddressAndReturnRegionMatchCriteria(address, matcher, false, false, results);
  }

  /**
   * thisGroupOnly is passed as the matcher's second constructor argument.
   */
  public RegionMatchCriteria populateUserSetByLocationAndReturnRegionMatchCriteria( Address address,
                                                                                    Key groupId,
                                                                                    boolean thisGroupOnly,
                                                                                    boolean isProximitySearch,
                                                                                    Set<Key> results )
  {
    UserRegionMatcher userRegionMatcher = new UserRegionMatcher(groupId, thisGroupOnly);
    return populateUserSetByLocationAndReturnRegionMatchCriteria(
        address, userRegionMatcher, isProximitySearch, results);
  }

  /**
   * Lets a caller reuse a prebuilt matcher; a failed proximity search never falls back to region
   * matching from here.
   */
  public RegionMatchCriteria populateUserSetByLocationAndReturnRegionMatchCriteria( Address address,
                                                                                    UserRegionMatcher userRegionMatcher,
                                                                                    boolean isProximitySearch,
                                                                                    Set<Key> results )
  {
    return findByAddressAndReturnRegionMatchCriteria(address, userRegionMatcher, isProximitySearch, false, results);
  }

  /**
   * Both callers pass false for fallBackFailedProximitySearch, so a requested proximity search
   * always ends the search, even with no results.
   */
  private RegionMatchCriteria findByAddressAndReturnRegionMatchCriteria(Address address,
                                                         RegionMatcherBase matcher,
                                                         boolean isProximitySearch,
                                                         boolean fallBackFailedProximitySearch,
                                                         Set<Key> results)
  {
    if (isProximitySearch)
    {
      PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: attempting to assign by proximity search on Center '" + address + "'" );
      List<Key> proximitySearchResults = matcher.matchUsingProximitySearch(address);
      int numResults = proximitySearchResults.size();
      // An empty proximity result is accepted unless fallback is requested: with 0 results and
      // fallback false, it logs "found 0" and returns null with the set unchanged.
      if (numResults > 0 || !fallBackFailedProximitySearch)
      {
        PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: found " + numResults + " by Proximity search" );
        for( Key userId : proximitySearchResults )
        {
          results.add( userId );
          // Each bean is loaded for its display name only when debug logging is on.
          if( PLLoggerCategory.ASSIGNMENT.isDebugEnabled() )
          {
            EntitySource source = PLDependencies.getCommonDependencies().getEntitySource();
            PLLoggerCategory.ASSIGNMENT.debug( "->" + source.loadBean( userId ).getDisplayName() );
          }
        }
        // Proximity matches return no criteria; the caller sees them only in results.
        return null;
      }
      PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: didn't find any results by proximity, falling back to assign by region" );
    }
    else
    {
      PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: attempting to assign user by Region" );
    }

    // Without an address or a country no zone types can be chosen, so the method returns null and
    // adds nothing.
    if( address != null )
    {
      Country country = address.getCountry();
      if( country != null )
      {
        // The order decides precedence. Example with types A, B, C: A's code is empty so it is
        // skipped, B has a code but no match, C yields two keys; both go into results and the
        // criteria record C and its code.
        List<ZoneType> regionOrderedZoneTypes = PLDependencies.getZoneConfiguration()
            .getZoneTypesOrderedByRegionOrder( country );

        if( PLLoggerCategory.ASSIGNMENT.isDebugEnabled() )
        {
          PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: List of zone types used for search" );
          for( ZoneType type : regionOrderedZoneTypes )
          {
            PLLoggerCategory.ASSIGNMENT.debug( "-> " + type.getUnlocalizedName() );
          }
        }

        for( ZoneType zt : regionOrderedZoneTypes )
        {
          String zone = AddressAutocompleteUtil.getOrLookupZoneCode( address, zt, false );
          // An empty code means the address has none for this type; the loop moves to the next
          // type instead of matching on a blank code.
          if( zone.length() == 0 )
          {
            PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: No zone code found for zone type [" + zt.getUnlocalizedName() + " " + zone + "] on address." );
            continue;
          }

          List<Key> regionSearchResults = matcher.matchRegion(country, zt, zone );

          int numResults = regionSearchResults.size();
          if( numResults > 0 )
          {
            PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: " + numResults + " prospect(s) found for [" + zt.getUnlocalizedName() +
                "] [" + zone + "] to be used by " +matcher.getClass().getSimpleName() );
            for( Key id : regionSearchResults )
            {
              KeyableBean bean = DatabaseDependencies.getEntitySource().loadBean( id );
              PLLoggerCategory.ASSIGNMENT.debug( "->" + bean.getDisplayName() );
            }

            // Keys already in the set are absorbed; once one zone type succeeds, later types are
            // never tried.
            results.addAll( regionSearchResults );

            // The criteria entity is created in the same bundle as the address.
            RegionMatchCriteria matchCriteria = RegionMatchCriteria.TYPE.newInstance(address.getBundle());
            matchCriteria.setCountry(country);
            matchCriteria.setZoneType(zt);
            matchCriteria.setZone(zone);

            return matchCriteria;
          }
          else
          {
            PLLoggerCategory.ASSIGNMENT.debug( "LocationSelector: No assignment found for " + zt.getUnlocalizedName() + " " + zone );
          }
        }
      }
    }

    return null;
  }
}
