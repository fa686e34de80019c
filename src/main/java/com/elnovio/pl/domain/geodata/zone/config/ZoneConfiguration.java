package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.system.dependency.Startable;

import java.util.Collection;
import java.util.List;

import typekey.Country;
import typekey.ZoneType;

/**
 * This interface provides access to the zone configuration.
 */
public interface ZoneConfiguration extends Startable
{


  /**
   * Gets the zone types, ordered by their region match orders.
   *
   * @param country  country object for which to get zone types
   * @return list of types
   */
  List<ZoneType> getZoneTypesOrderedByRegionOrder(Country country);

  /**
   * Lists the countries that have a Zones entry in the configuration.
   */
  List<Country> getAllCountriesThatHaveZonesDefined();

  CountryZonesDefinition getCountryZonesDefinition(Country country);
  Collection<? extends CountryZonesDefinition> getCountryZonesDefinitions();


  /**
   * True only when the configuration loaded and passed validation.
   */
  boolean isValid();

  List<ZoneType> getZoneTypesOrderedByGranularity(Country country);

  /**
   * Expects a country that has zones configured.
   */
  ZoneType getOrgZoneTypeForCountry(Country country);
}
