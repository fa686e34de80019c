package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.dependency.Startable;

import entity.Address;

import typekey.RegionType;
import typekey.State;

/**
 * Maps addresses to zones and provides lookups between postal codes and
 * city/state information.
 */
interface ZoneMap
        extends Startable {
    /**
     * Finds the zone of the given region type which contains the given address.
     *
     * @param zoneRegion The region type we want to check the address's
     *                   geographical area belongs to.
     * @param address    The address whose geographical data is to be checked.
     * @return The zone which contains the given address in the given
     *         zoneRegion type.
     */
    public String getZoneForRegionType(RegionType zoneRegion, Address address);


    /**
     * @return City and state information for the given zipCode (postal
     *         code).
     */
    public ZipToCityStateMapping getCityStateInfoFromZip(String zipCode);

    /**
     * @return Zip-code information for the given city and state.
     */
    public CityStateToZipMapping getZipInfoFromCityState(String city,
                                                         State state);


    /**
     * Provide statistics for the zipCode map - returns number of mapping entries
     *
     * @return Number of mapping entries for the given zipCode.
     */
    public int getNumEntriesForZip(String zipCode);

    /**
     * Provide statistics for the zipCode map - returns number of mapping entries
     *
     * @return Number of mapping entries for the given city and state.
     */
    public int getNumEntriesForCityState(String city,
                                         State state);


    /**
     * Directory name for geodata configuration. Interface fields are implicitly public, static and
     * final, so every implementation and caller of this interface shares this one constant, and
     * changing it changes it for all of them.
     */
    public static final String GEODATA_CONFIG_DIR = "geodata";

}
