/*
 * Implements the Region entity over its RegionZone children. Zone codes can be read as a sorted
 * list, as a comma-joined string, or as a per-criteria array, and they can also be written.
 * Per-criteria reads and writes go through a RegionMap keyed by ZoneSearchCriteria. The
 * _filterCriteria field picks which zone type, country and linked zone getZoneCodes and
 * setZoneCodes(String[]) act on, so callers set it first. The organization accessors can copy the
 * organization's first country into that criteria. The class also runs count queries on stored
 * zones, trims ZIP+4 codes, and detaches users from the region before deleting it.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.domain.assignment.gen.RegionStub;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RegionImpl extends RegionStub implements Region {
  private static final String ZONE_DELIMITER = ",";
  /**
   * Selects the slice of zones that getZoneCodes and setZoneCodes(String[]) work on. It starts as
   * an empty criteria built in the constructor.
   */
  private ZoneSearchCriteria _filterCriteria;
  /**
   * A view over this region's RegionZones. Its get and put read and change the region's zone
   * children, not entries held in the map.
   */
  private RegionMap map ;
  
  public RegionImpl() {
    map = new RegionMap(this);
    _filterCriteria = new ZoneSearchCriteria();  
  }
  
  @Override
  public String getZones() {
    // Joins the already sorted codes with ", ", so codes "b" and "A" give "A, b". setZones strips
    // those spaces back out.
    return StringUtils.join(this.getZoneList().iterator(), ", ");
  }
  
  /**
   * @return zone codes / keys, sorted in case insensitive alphabetical order
   */
  @Override
  public java.util.List<String> getZoneList() {
    // RegionZones with a null code are left out, but empty-string codes are kept.
    List<String> zoneList = new ArrayList<String>();
    RegionZone[] regionZones = this.getRegionZones();
    
    for (RegionZone rz : regionZones) {
      if (rz.getCode() != null)
        zoneList.add(rz.getCode());
     }
    
    // The case-insensitive order keeps mixed-case codes together; ["b", "A", "c"] becomes ["A",
    // "b", "c"].
    java.util.Collections.sort(zoneList, String.CASE_INSENSITIVE_ORDER);
    return zoneList;
  }

  @Override
  public boolean containsZone(Country country, ZoneType zoneType, String zone) {
    // A missing zone type or code means no match, rather than a query on null.
    if ((zoneType == null) || (zone == null))
      {return false;}
      
    // When no country is given, the default country from PLDependencies is used.
    if (country == null) {country = this.getDefaultCountry();}
    
	// Counts the stored RegionZone rows that match this region, type and country, with the code
	// compared case-insensitively. Any count above zero means the zone is present.
	QueryImpl regionQuery = new QueryImpl( RegionZone.TYPE.get() );
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.REGION_PROP.get(), this, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.COUNTRY_PROP.get(), country, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(RegionZone.CODE_PROP.get(), zone, true);

     int results = regionQuery.getProcessor().getCount();
     
     return results > 0;
  }
  
  /** 
    * Delete this region and cleanup any references in PL to this region
    */   
  @Override
  public void safeDelete()
  {
    // References are cleared while the region is still in its bundle, and only then is the region
    // removed.
    this.cleanupReferencesToRegions();
    this.getBundle().remove(this);
  }

  @Override
  public void setZones(String zones) {
      
    // StringUtils.split drops empty tokens, e.g. "A,,B" gives ["A", "B"]. Each code is stripped, so
    // "A, B" (as getZones gives) yields ["A", "B"].
    String[] zoneList = StringUtils.stripAll(StringUtils.split(zones, ","));
    // An empty string splits to an empty array, and the array overload treats that as clearing
    // every RegionZone of any type.
    setZoneCodes(zoneList);
  }
  
  /**
   * Each criteria's codes go through RegionMap.put, which syncs only the zones matching that
   * criteria's type and linked zone.
   */
  public void setZoneCodes(Map<ZoneSearchCriteria, String[]> zoneCodes) {
      for (ZoneSearchCriteria criteria : zoneCodes.keySet()) {
          this.map.put(criteria, zoneCodes.get(criteria));
      }
  }
  
  /**
   * Returns the live RegionMap, so a put on the result changes this region's zones directly.
   */
  public Map<ZoneSearchCriteria, String[]> getZoneCodesInternal() {
      return this.map;
  }
      
  @Override
  public String[] getZoneCodes() {
      // RegionMap.get validates the criteria, then returns the codes of zones with the filter's
      // type that link to its linked zone, if one is set.
      return this.map.get(_filterCriteria);
  }  
      
      
  @Override
  public ZoneSearchCriteria getFilterCriteria() {
      return this._filterCriteria;
  }
  
  @Override
  public void setFilterCriteria(ZoneSearchCriteria filterCriteria) {
      this._filterCriteria = filterCriteria;
  }
  
  @Override
  public void setZoneCodes(String[] zones) {
    // An empty array, or one holding a single "", removes all RegionZones whatever their type.
    // Otherwise the filtered slice is synced to exactly these codes: existing [A, B] with zones
    // [B, C] drops A, keeps B and adds C.
    if ((zones.length == 0) || ((zones.length == 1) && (zones[0].length() == 0))) {
      for (RegionZone rz : this.getRegionZones())
        removeFromRegionZones(rz);
    } else {
        this.map.put(_filterCriteria, zones);
    }
  }

  @Override
  public RegionZone[] getRegionZones(ZoneType zt) {
    ArrayList<RegionZone> rZones = new ArrayList<RegionZone>();
    for (RegionZone rz : this.getRegionZones()) {
      // Objects.equal lets a null zt match zones whose type is null.
      if (Objects.equal(rz.getZoneType(), zt))
        rZones.add(rz);
    }
    return rZones.toArray(new RegionZone[rZones.size()]);
  }
  
  @Override 
  public IQueryBeanResult getRegionZonesQuery(ZoneType zt) {
      // Queries stored RegionZone rows by this region's id and zone type, instead of filtering the
      // array from getRegionZones() as the overload above does.
      QueryImpl<RegionZone> q = new QueryImpl<RegionZone>(RegionZone.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.REGION_PROP.get(), this.getId(), true);
      q.getPrimaryTableObject().getRestriction().compareEquals(RegionZone.ZONETYPE_PROP.get(), zt, true);
      return q.getProcessor();
  }
  
  @Override
  public RegionZone[] validateZones() {
      return new RegionZone[0];
  } 
  
  
  /** 
    * getOrganization as Scriptable method.
    *
    * @return The Organization owning this region
    */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public com.elnovio.pl.domain.community.OrganizationBase getOrganization() {

    com.elnovio.pl.domain.community.OrganizationBase result = null;
    
    result = super.getOrganization();
          
    // Hook to automatically update the FilterCriteria COUNTRY of the Region.
    if( result != null )
    {
        java.util.List<Country> countries =  result.getCountries();
        // A country already set in the filter criteria is kept; only an empty one is filled from
        // the organization's first country.
        if( ( !countries.isEmpty()) && (getFilterCriteria().getCountry() == null) ){
            getFilterCriteria().setCountry(countries.get(0));
        }
    }

    return( result );
  }
  

  
  /**
   * setOrganization as Scriptable method.
   *
   * @param org The Organization owning this region
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void setOrganization(com.elnovio.pl.domain.community.OrganizationBase org) {
    // A null organization is ignored, so the current organization and the criteria stay unchanged.
    if (org != null)
    {
        super.setOrganization(org);
    
        // Hook to automatically update the FilterCriteria COUNTRY of the Region.
        
        java.util.List<Country> countries =  org.getCountries();
        
        // Unlike getOrganization, this overwrites any country already in the filter criteria.
        if( !countries.isEmpty()){
        
            getFilterCriteria().setCountry(countries.get(0));
            
        }
        
    }

  }
  
  /**
   * Convert ZIP Plus4 values to a plain ZIP code.
   *
   * @param zipPlus4 The input zip code.
   *
   * @return The Zip Code with Plus4 disregarded.
   */
  public static String convertZipPlus4ToZip(String zipPlus4) {
        
    String retVal;
    
    // Examples: null gives null, "  " gives "", "12345" and "1234" pass unchanged, "12345-6789"
    // gives "12345", and "A1B 2C3" passes unchanged because of its letters.
    if (zipPlus4 == null) {
         retVal = null;
    } else if (StringUtils.isBlank(zipPlus4)) {
         retVal = "";
    } else if (zipPlus4.length() == 5) {
         retVal = zipPlus4;
    } else if (StringUtils.containsOnly(zipPlus4, "0123456789-")) {
         int commaIndex = zipPlus4.indexOf('-');
         if (commaIndex != -1) {
           retVal = zipPlus4.substring(0, commaIndex);
         } else if (PLConfigParameters.ValidateGeoDataFileFormat.getValue().booleanValue() && zipPlus4.length() > 5) {
           retVal = zipPlus4.substring(0,5);
         } else {
           retVal = zipPlus4;
         }
    } else {
         retVal = zipPlus4;
    }
    
    return retVal;
    
  }
  
  public List<String> getZonesNotExist(Country country, ZoneType zt, String[] zoneCodes) {
      IQueryBeanResult qp = Zone.finder.findZones(country, zt, zoneCodes);
      // When the query finds as many zones as codes were given, every code is taken to exist.
      if (qp.getCount() == zoneCodes.length) {
          return Collections.emptyList();
      }
      // Arrays.asList is fixed-size, so the codes are copied into an ArrayList before removal.
      List<String> zoneCodesList = Arrays.asList(zoneCodes);
      List<String> badZoneCodes = new ArrayList<String>(zoneCodesList);
      Iterator i = qp.iterator();
      while (i.hasNext()) {
          Zone z = (Zone) i.next();
          // Removes the first exact, case-sensitive match of each found code. For codes [A, B, C]
          // with A and C found, the result is [B].
          badZoneCodes.remove(z.getCode());
      }
      return badZoneCodes;
  }
  
  private Country getDefaultCountry() {
      return PLDependencies.getCommonDependencies().getDefaultCountry();
  }  
    
  private void cleanupReferencesToRegions() {
    IQueryBeanResult allUsersByRegion = PLDependencies.getRegionFinder().findAllUsersByRegion(this.getId());
    
    EntityBundle bundle = this.getBundle();
    for (Object o : allUsersByRegion) {
      UserRegion userRegion = (UserRegion) o;
      // Each user is edited through the bean that bundle.add returns, in the same bundle that
      // later removes the region.
      UserBase user = (UserBase) bundle.add(userRegion.getUser());
      user.removeRegion(userRegion.getRegion());
    }
  }

  /**
   * Remove any zones whose code is null or empty.
   */
  @Override
  public void removeNullZones() {
    RegionZone[] regionZones = this.getRegionZones();
     for (RegionZone rz : regionZones) {
        if ((rz.getCode() == null) || "".equals(rz.getCode()))
            this.removeFromRegionZones(rz);
     }
  }

}
