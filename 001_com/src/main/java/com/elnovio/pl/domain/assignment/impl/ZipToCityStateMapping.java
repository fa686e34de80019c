package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.typelist.tl.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Simply maintains a list of city/state combinations for a given zip code and can answer
 * a simple query about whether or not a given city state combination for the mapping zip
 * code is valid.
 */
public class ZipToCityStateMapping {
  private String _zipCode;
  /**
   * Lists are used as insertion-ordered sets, and each add checks contains first to avoid
   * duplicates.
   */
  private List _csPairs = new ArrayList();    /* List<CityStatePair> */
  private List _counties = new ArrayList();   /* List<String> */
  private List _cities = new ArrayList();     /* List<String> */
  private List _states = new ArrayList();     /* List<State> */

  public String getZipCode() {
    return _zipCode;
  }

  public void setZipCode(String zipCode) {
    _zipCode = zipCode;
  }

  /**
   * @return list of <CityStatePair> for this zip.
   */
  public List getCitiesAndStates() {
    // These getters return the internal lists themselves, so callers' changes bypass the duplicate
    // checks.
    return _csPairs;
  }

  /**
   * Returns a list of counties for the mapped zip code.
   *
   * @return list of <String>
   */
  public List getCounties() {
    return _counties;
  }

  public void addCounty(String county) {
    if (!_counties.contains(county)) {
      _counties.add(county);
    }
  }

  /**
   * Adds an entry for a particular city, state
   * combination.
   *
   * @param csPair combination to add
   */
  public void addCityStatePair(CityStatePair csPair) {
    // Cities and states are deduplicated independently of the pairs. For example, adding (A, X)
    // and then (A, Y) stores two pairs, one city and two states.
    if (!_csPairs.contains(csPair)) {
      _csPairs.add(csPair);
    }
    if (!_cities.contains(csPair.getCity())) {
      _cities.add(csPair.getCity());
    }
    if (!_states.contains(csPair.getState())) {
      _states.add(csPair.getState());
    }
  }

  /**
   * Returns a list of cities for a mapped zip code.
   *
   * @return List of city strings, no duplicates
   */
  public List getCitiesOnly() {
    return _cities;
  }

  /**
   * Returns a list of states for a mapped zip code.
   *
   * @return List of states, no duplicates
   */
  public List getStatesOnly() {
    return _states;
  }

  /**
   * Determines if a given city state combination is valid for this
   * mapped zip code.
   *
   * @param city to check for
   * @param state to check for
   *
   * @return true if valid, false otherwise
   */
  public boolean isValidCityStateCombo(String city, State state) {
    // Validity depends on CityStatePair equality against the stored pairs.
    final CityStatePair csPair = new CityStatePair(city, state);
    return _csPairs.contains(csPair);
  }
}
