/*
 * Backs the Region entity: organization ownership goes to a decentralized-entity delegate, and
 * zone codes are kept as RegionZone children. Codes are read and replaced per zone type and
 * country through a RegionMap keyed by search criteria. The current filter criteria choose which
 * slice getZoneCodes and the array setter work on. Setting or reading the organization also seeds
 * the filter country, and deletion first removes user links to the region.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.domain.admin.impl.DecentralizedEntityImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Organization;
import entity.Region;
import entity.RegionZone;
import entity.User;
import entity.UserRegion;
import entity.Zone;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.api.util.LocaleUtil;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.ZoneType;

public class RegionImpl extends AbstractEditableRetireableBeanProxy implements RegionInternalMethods
{
  private final DecentralizedEntityImpl _decentralizedEntityDelegate;

  public RegionImpl(Region owner)
  {
    super(owner);
    _decentralizedEntityDelegate = new DecentralizedEntityImpl(owner);
  }

  @Override
  protected Region getOwner()
  {
    return (Region) super.getOwner();
  }

  private static final String ZONE_DELIMITER = ",";
  private ZoneSearchCriteria _filterCriteria = new ZoneSearchCriteria();
  /**
   * Field initializers run after super(owner) returns, so getOwner() already yields the region
   * when the map is built.
   */
  private RegionMap map = new RegionMap( getOwner() );

  /**
   * @return a delimited String with zone codes
   */
  @Override
  public String getZones()
  {
    // Joins the owner's sorted zone list with a comma and space; for example, codes b, A and a
    // null code give "A, b".
    return StringUtils.join( getOwner().getZoneList().iterator(), ZONE_DELIMITER + " " );
  }

  @Override
  public List<String> getZoneList()
  {
    final List<String> zoneList = new ArrayList<String>();
    RegionZone[] regionZones = getOwner().getRegionZones();
    for ( RegionZone rz : regionZones )
    {
      if (rz.getCode() != null)
      {
          zoneList.add( rz.getCode() );
      }
    }
    // The sort ignores case, so A, b, C come out in that order rather than with uppercase first.
    Collections.sort( zoneList, String.CASE_INSENSITIVE_ORDER );
    return zoneList;
  }

  @Override
  public boolean containsZone( Country country, ZoneType zoneType, String zone )
  {
    if (zoneType == null || zone == null)
    {
      return false;
    }

    if (country == null)
    {
      // A null country falls back to the user's default country instead of matching any country.
      country = getDefaultCountry();
    }
    QueryImpl regionQuery = new QueryImpl( RegionZone.TYPE.get() );
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals( RegionZone.REGION_PROP.get(), getOwner(), true );
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals( RegionZone.ZONETYPE_PROP.get(), zoneType, true );
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals( RegionZone.COUNTRY_PROP.get(), country, true );
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase( RegionZone.CODE_PROP.get(), zone, true );
    // Counts matching rows in the database; the code is compared ignoring case, so ab1 matches a
    // stored AB1.
    int results = regionQuery.getProcessor().getCount();
    return results > 0;
  }

  @Override
  public void safeDelete()
  {
    // User-region links are removed first so that no user still points at the region when it is
    // deleted from the bundle.
    cleanupReferencesToRegions();
    getOwner().getBundle().delete( getOwner() );
  }

  @Override
  public void setZones( String zones )
  {
    // Splits on commas and strips each code, so "94105, 94107" (as getZones gives) yields "94105"
    // and "94107".
    String[] zoneList = StringUtils.stripAll( StringUtils.split( zones, ZONE_DELIMITER ) );
    getOwner().setZoneCodes( zoneList );
  }

  public void setZoneCodes( Map<ZoneSearchCriteria, String[]> zoneCodes ) 
  {
    for ( ZoneSearchCriteria criteria : zoneCodes.keySet() )
    {
        // Each entry replaces only the codes for that criteria's zone type and country; zones of
        // other types or countries are left alone.
        map.put( criteria, zoneCodes.get( criteria ));
    }
  }

  /**
   * FOR CORE USE
   */
  public Map<ZoneSearchCriteria, String[]> getZoneCodesInternal()
  {
    // Returns the live map, so a put on it changes the region's zones at once.
    return map;
  }

  @Override
  public String[] getZoneCodes()
  {
    // Computed on each call from the current region zones, filtered by the active criteria.
    return map.get( _filterCriteria );
  }

  @Override
  public ZoneSearchCriteria getFilterCriteria()
  {
    return _filterCriteria;
  }

  @Override
  public void setFilterCriteria( ZoneSearchCriteria filterCriteria )
  {
    _filterCriteria = filterCriteria;
  }

  @Override
  public void setZoneCodes( String[] zones )
  {
    // An empty array, or a single empty string such as splitting a blank zones string gives,
    // removes every region zone of every type and country, not just those of the filter criteria.
    if (zones.length == 0 || (zones.length == 1 && zones[0].length() == 0))
    {
      for ( RegionZone rz : getOwner().getRegionZones() )
      {
        getOwner().removeFromRegionZones( rz );
      }
    }
    else
    {
      // Otherwise only the filter criteria's slice is replaced: missing codes are created and
      // codes not listed are removed.
      map.put( _filterCriteria, zones );
    }
  }

  
  @Override
  public RegionZone[] getRegionZones( ZoneType zt )
  {
    ArrayList<RegionZone> rZones = new ArrayList();
    // Filters in memory with a null-safe compare, so a null type returns the zones whose type is
    // null.
    for (RegionZone rz : getOwner().getRegionZones() )
      if ( Objects.equal(rz.getZoneType(), zt) )
        rZones.add( rz );
    return rZones.toArray(new RegionZone[rZones.size()]);
  }

  @Override
  public IQueryBeanResult getRegionZonesQuery( ZoneType zt )
  {
    QueryImpl q = new QueryImpl( RegionZone.TYPE.get() );
    q.getPrimaryTableObject().getRestriction().compareEquals( RegionZone.REGION_PROP.get(), getOwner().getID(), true );
    q.getPrimaryTableObject().getRestriction().compareEquals( RegionZone.ZONETYPE_PROP.get(), zt, true );
    return q.getProcessor();
  }

  @Override
  public RegionZone[] validateZones()
  {
    // Reports no invalid zones; the result is always empty.
    return new RegionZone[0];
  }


  @Override
  public Organization getOrganization() 
  {
    Organization result = null;
    result = _decentralizedEntityDelegate.getOrganization();
    // default the filter country to the organization's first country
    if( result != null )
    {
        List<Country> countries = result.getCountries();
        // Fills the filter country only when it is unset, so reading the organization never
        // overrides a country already chosen.
        if( !countries.isEmpty() && getOwner().getFilterCriteria().getCountry() == null )
        {
            getOwner().getFilterCriteria().setCountry( countries.get( 0 ) );
        }
    }
    
    return result;
  }

  @Override
  public void setOrganization( Organization org )
  {
    // A null organization is ignored, leaving the organization and filter country as they are; a
    // non-null one resets the filter country to its first country, if it has any.
    if( org != null )
    {
        _decentralizedEntityDelegate.setOrganization( org );
        List<Country> countries = org.getCountries();
        if( !countries.isEmpty() )
        {
            getOwner().getFilterCriteria().setCountry( countries.get( 0 ) );
        }
    }
  }

  @Override
  public Key getOrganizationID()
  {
    return _decentralizedEntityDelegate.getOrganizationID();
  }

  @Override
  public void setOrganizationID( Key value )
  {
    // Setting by ID skips the filter country update that setOrganization does.
    _decentralizedEntityDelegate.setOrganizationID( value );
  }

  

  /**
   * Helper method to convert zip codes from zipcode+4-digit format to zip code format (5 chars only)
   * @param zipPlus4 A zip code, or zip code+4, or wildcard, or null, or blank
   * @return The best approximation
   */
  public static String convertZipPlus4ToZip(String zipPlus4) {
    final String retVal;
    if (zipPlus4 == null) {
      retVal = null;
    } else if (StringUtils.isBlank(zipPlus4)) {
      retVal = "";
    } else if (zipPlus4.length() == 5) {
      retVal = zipPlus4;
    } else if (StringUtils.containsOnly(zipPlus4, "0123456789-")) {
      final int commaIndex = zipPlus4.indexOf('-');
      if (commaIndex != -1) {
        retVal = zipPlus4.substring(0, commaIndex);
      } else if (PLConfigParameters.ValidateGeoDataFileFormat.getValue() && zipPlus4.length() > 5) {
        retVal = zipPlus4.substring(0, 5);
      } else {
        retVal = zipPlus4;
      }
    } else {
      // Values with any other character, such as a wildcard like 941*, are returned unchanged.
      retVal = zipPlus4;
    }
    return retVal;
  }

  public List<String> getZonesNotExist(Country country, ZoneType zt, String[] zoneCodes) {
    IQueryBeanResult qp= Zone.finder.findZones(country, zt, zoneCodes);
    // Shortcut: when the count of found zones equals the number of codes given, nothing is
    // reported missing.
    if (qp.getCount() == zoneCodes.length)
      // every zone code was found
      return Collections.emptyList();

    final List<String> zoneCodesList = Arrays.asList(zoneCodes);
    final List<String> badZoneCodes = new ArrayList(zoneCodesList);

    for( Iterator i = qp.iterator(); i.hasNext(); ) {
      Zone z = (Zone) i.next();
      // Removes one occurrence per found zone by exact code; for example, codes 94105 and 99999
      // with only 94105 found leave 99999.
      badZoneCodes.remove(z.getCode());
    }
    return badZoneCodes;
  }
  
  private Country getDefaultCountry()
  {
    return LocaleUtil.getUserDefaultCountry();
  }

  // will remove any user/region association
  private void cleanupReferencesToRegions() {
    IQueryBeanResult allUsersByRegion = PLDependencies.getRegionFinder().findAllUsersByRegion( getOwner().getID() );
    Bundle bundle = getOwner().getBundle();

    for( Iterator it = allUsersByRegion.iterator(); it.hasNext(); )
    {
      UserRegion userRegion = (UserRegion) it.next();
      // The user is added to the region's bundle and the link is removed on that returned copy, so
      // the change travels with the same bundle as the region delete.
      User user = bundle.add( userRegion.getUser() );
      InternalMethods.asUserInternal( user ).removeRegion( userRegion.getRegion() );
    }
  }


  @Override
  public void removeNullZones()
  {
    for ( RegionZone rz : getOwner().getRegionZones() )
    {
      // Empty codes are dropped as well as null ones.
      if ( rz.getCode()==null || rz.getCode().isEmpty())
        getOwner().removeFromRegionZones( rz );
    }
  }
} // RegionImpl
