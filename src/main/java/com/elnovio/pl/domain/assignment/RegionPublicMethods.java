/*
 * Declares the zone-handling domain methods Region exposes to Gosu, on top of those inherited from
 * DecentralizedEntityPublicMethods. Zones can be read or set as one string, as an array of codes
 * or as a list, tested by country, zone type and code, fetched per zone type as a query or an
 * array, validated, or cleared of null entries.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.admin.DecentralizedEntityPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.RegionZone;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.util.List;

import typekey.Country;
import typekey.ZoneType;

/**
 * The public domain methods of the Region entity.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface RegionPublicMethods extends DecentralizedEntityPublicMethods
{
  public List<String> getZoneList();

  public String getZones();

  public void setZones(String value);

  public ZoneSearchCriteria getFilterCriteria();

  public void setFilterCriteria(ZoneSearchCriteria value);

  public void setZoneCodes(String[] zoneCodes);

  public String[] getZoneCodes();

  boolean containsZone( Country country, ZoneType zoneType, String zoneCode );

  /**
   * Array form of getRegionZonesQuery for the same zone type.
   */
  RegionZone[] getRegionZones( ZoneType zoneType );

  IQueryBeanResult<RegionZone> getRegionZonesQuery( ZoneType zoneType );

  RegionZone[] validateZones();

  void removeNullZones();
}
