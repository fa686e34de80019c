package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.typelist.tl.State;

import java.util.ArrayList;
import java.util.List;

/**
 * One city/state pair with its zip codes and counties. Each list keeps first-insertion order and
 * holds no duplicates.
 */
public class CityStateToZipMapping {
    private CityStatePair _csPair;
    private List _zipCodes = new ArrayList();
    private List _counties = new ArrayList();

    /**
     * Sets the city and state for this mapping.
     * @param csPair The city and state pair
     */
    public void setCityState(CityStatePair csPair) {
        _csPair = csPair;
    }

    /**
     * Sets the city and state for this mapping.
     * @param city The name of the city
     * @param state The StateType for the city
     */
    public void setCityState(String city, State state) {
        _csPair = new CityStatePair(city, state);
    }

    /**
     * Adds a county to the list of counties for the city.
     * @param county The county to add.
     */
    public void addCounty(String county) {
        // A repeated county is ignored. contains is a linear scan, so adding n entries costs about
        // n²/2 comparisons.
        if (!_counties.contains(county))
            _counties.add(county);
    }

    /**
     * Adds a zip code to the list of zip codes for the city.
     * @param zipcode The zip code to add.
     */
    public void addZipCode(String zipcode) {
        if (!_zipCodes.contains(zipcode))
            _zipCodes.add(zipcode);
    }

    /**
     * Gets the city and state for this mapping.
     * @return The CityStatePair.
     */
    public CityStatePair getCityState() {
        return _csPair;
    }

    /**
     * Gets the zip codes for this mapping.
     * @return The zip codes.
     */
    public List getZipCodes() {
        // This is the live list. Adding to it directly skips the duplicate check in addZipCode.
        return _zipCodes;
    }

    /**
     * Gets the counties for this mapping.
     * @return The counties.
     */
    public List getCounties() {
        return _counties;
    }
}
