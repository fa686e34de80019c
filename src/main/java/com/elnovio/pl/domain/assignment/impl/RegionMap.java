/*
 * Maps zone search criteria to zone codes by reading and rewriting a region's RegionZone children
 * instead of storing entries in the hash map. The get and put here validate the criteria first.
 * They then touch only region zones whose zone type and country match the criteria and, when the
 * criteria has a linked zone, whose resolved zone is linked to it.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Region;
import entity.RegionZone;
import entity.Zone;

import gw.api.admin.ZoneSearchCriteria;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionMap extends HashMap<ZoneSearchCriteria, String[]> implements Map<ZoneSearchCriteria, String[]>
{
  Region region;

  public RegionMap( Region region )
  {
    super();
    this.region = region;
  }

  public String[] get( ZoneSearchCriteria criteria )
  {
    criteria.validate();
    RegionZone[] regionZones = region.getRegionZones();
    Zone filter = criteria.getLinkedZone();
    List<String> filteredZones = new ArrayList<String>();
    for ( RegionZone rz : regionZones )
    {
      // Null-safe compares, so criteria with no country match zones with no country.
      if ( Objects.equal(rz.getZoneType(), criteria.getZoneType()) && Objects.equal(rz.getCountry(), criteria.getCountry()) )
      {
        if ( filter != null )
          if ( !InternalMethods.asZoneInternal( filter ).hasLink(InternalMethods.asRegionZoneInternal( rz ).getZone()) )
            continue;
        filteredZones.add( rz.getCode() );
      }
    }
    return filteredZones.toArray( new String[filteredZones.size()] );
  }

  @Override
  public String[] put( ZoneSearchCriteria criteria, String[] zones )
  {
    criteria.validate();
    List<String> newZones = removeRegionZones( criteria, zones );
    Bundle bundle = region.getBundle();
    for( String zone : newZones )
    {
      RegionZone rz = (RegionZone) bundle.newBeanInstance( RegionZone.TYPE.get() );
      rz.setCode( zone );
      rz.setCountry( criteria.getCountry() );
      rz.setZoneType( criteria.getZoneType() );
      region.addToRegionZones( rz );
    }
    // Always returns null; no previous value is kept.
    return null;
  }

  private List<String> removeRegionZones( ZoneSearchCriteria criteria, String[] zones )
  {
    Zone filter = criteria.getLinkedZone();
    List<String> zonesList = Collections.emptyList();
    // Null zones leave the list empty, so every matching zone is removed.
    if ( zones != null )
      zonesList = new ArrayList<String>(Arrays.asList( zones ));
    for ( RegionZone rz : region.getRegionZones() )
    {
      if ( Objects.equal(rz.getZoneType(), criteria.getZoneType()) && Objects.equal(rz.getCountry(), criteria.getCountry()) )
      {
        if ( filter != null )
          if ( !InternalMethods.asZoneInternal( filter ).hasLink(InternalMethods.asRegionZoneInternal( rz ).getZone()) )
            continue;
        // Each existing code uses up one list entry; matching zones whose code is not in the list
        // are removed, and leftover entries become new zones. For example, existing A and B with
        // new B and C: A is removed, B is kept, and C is returned for creation.
        if ( zonesList.size() == 0 || !zonesList.remove( rz.getCode() ) )
          region.removeFromRegionZones( rz );
      }
    }
    return zonesList;
  }
}
