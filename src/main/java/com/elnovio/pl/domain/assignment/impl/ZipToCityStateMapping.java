/*
 * Collects, for one zip code, its distinct city and state pairs, cities, states and counties, with
 * each list ignoring values already present.
 */
package com.elnovio.pl.domain.assignment.impl;

import java.util.ArrayList;
import java.util.List;

import typekey.State;

public class ZipToCityStateMapping {
  private String _zipCode;
  private List _csPairs;  // List of CityStatePair objects - does not allow dupes
  private List _counties;  // List of Strings
  private List _cities;
  private List _states;

  public ZipToCityStateMapping() {
    _csPairs = new ArrayList();
    _counties = new ArrayList();
    _cities = new ArrayList();
    _states = new ArrayList();
  }

  public String getZipCode() {
    return _zipCode;
  }

  public void setZipCode( String zipCode ) {
    _zipCode = zipCode;
  }

  public List getCitiesAndStates() {
    return _csPairs;
  }

  public List getCounties() {
    return _counties;
  }

  // duplicate counties are ignored
  public void addCounty( String county ) {
    if ( ! _counties.contains( county ) ) {
      _counties.add( county );
    }
  }

  /**
   * One pair updates three lists, each only when its value is absent, so two pairs sharing a state
   * add that state once.
   */
  public void addCityStatePair( CityStatePair csPair ) {
    if (! _csPairs.contains( csPair ) ) {
      _csPairs.add( csPair );
    }
    if ( ! _cities.contains( csPair.getCity() ) ) {
      _cities.add( csPair.getCity() );
    }
    if ( ! _states.contains( csPair.getState() ) ) {
      _states.add( csPair.getState() );
    }
  }

  public List getCitiesOnly() {
    return _cities;
  }

  public List getStatesOnly() {
    return _states;
  }

  /**
   * Builds a fresh pair and relies on CityStatePair equality, so the result is true only for a
   * combination added before.
   */
  public boolean isValidCityStateCombo( String city, State state ) {
    CityStatePair csPair = new CityStatePair( city, state );
    return _csPairs.contains( csPair );
  }
}
