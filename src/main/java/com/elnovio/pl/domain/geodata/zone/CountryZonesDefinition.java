package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.config.AddressExpression;
import com.elnovio.pl.domain.geodata.zone.config.ZoneCodeExpression;

import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.ZoneType;

/**
 * Zone configuration for one country. It covers which data file to import, which column holds each
 * zone type, and how zone types are ordered by column, granularity and region. It also covers how
 * types link to each other and which address fields and expressions relate to each zone type.
 */
public interface CountryZonesDefinition {

  /**
   * Returns the data file name for this country from which zone data will be imported.
   */
  public String getDataFileName();


  /**
   * Maps each zone type to its corresponding data file column.
   */
  public Integer getZoneTypeFileColumn(ZoneType zoneType);

  /**
   * Generate ordered list of dependent zone types.
   * @param trigger the zone type for which the linked zone types will be calculated
   * @return list of linked zone types.
   */
  List<ZoneType> getOrderedLinkedZoneTypes(ZoneType trigger);

  /**
   * Get zone types ordered by zone type file column #.
   */
  List<ZoneType> getZoneTypesOrderedByFileColumn();

  /**
   * Get zone types ordered by geographic granularity.
   */
  List<ZoneType> getZoneTypesOrderedByGranularity();
  
  /**
   * Get zone types ordered by zone type regions order.
   */
  List<ZoneType> getZoneTypesOrderedByRegionOrder();

  /**
   * Get zone code field expression for a particular zone type.
   */
  ZoneCodeExpression getZoneCodeExpression(ZoneType zoneType);

  /**
   * Get address zone field expression for a particular zone type.
   */
  AddressExpression getAddressZoneValueExpression(ZoneType zoneType);

  /**
   * Get address fields that are associated to a particular zone type.
   */
  Set<String> getAddressFieldsForZoneType(ZoneType zoneType);

  /**
   * Get all zone types supported for this particular country.
   */
  List<ZoneType> getAllZoneTypes();

  /**
   * Whether the given zone type is unique.
   */
  boolean isZoneTypeUnique(ZoneType zoneType);

  /**
   * Geographic country of this definition.
   */
  Country getCountry();

  /**
   * @return  The zone type that the internal organization lives in.
   */
  ZoneType getOrgZoneType();

}
