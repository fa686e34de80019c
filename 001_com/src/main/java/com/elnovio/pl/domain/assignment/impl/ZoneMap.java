package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.community.tl.RegionType;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.typelist.tl.State;

/**
 * A zone map translates addresses into zones/regions and maps between
 * zip codes and city/state combinations.
 */
interface ZoneMap extends Startable {

  /** The subdirectory of config that all zone files reside in */
  String GEODATA_CONFIG_DIR = "geodata";

  /**
   * Returns the proper zone for the given region type and address.
   *
   * @param type the desired type of zone/region to return
   * @param addr the address for which to retrieve the zone/region
   *
   * @return the zone/region for the given region type and address, or null
   *         if there is no zone/region defined for the type at the address.
   */
  String getZoneForRegionType(RegionType type, AddressBase addr);

  /**
   * Gets the city/state pairs for a given zip.
   *
   * @param zip the zip to get info for.
   *
   * @return the resulting city/state mapping for the given zip.
   */
  ZipToCityStateMapping getCityStateInfoFromZip(String zip);

  /**
   * Get the zips for a given city/state.
   *
   * @param city the city to get info for.
   * @param state the state to get info for.
   *
   * @return the resulting zip mapping for the given city/state.
   */
  CityStateToZipMapping getZipInfoFromCityState(String city, State state);

  /**
   * How many entries in this map for a particular zip?
   *
   * @param zip the zip to get results for.
   *
   * @return number of CityState pairs this zip represents.
   */
  int getNumEntriesForZip(String zip);

  /**
   * How many entries in this map for a particular city/state?
   *
   * @param city the city to get results for.
   * @param state the state to get results for.
   *
   * @return number of Zip codes for this particular city/state pair.
   */
  int getNumEntriesForCityState(String city, State state);
}
