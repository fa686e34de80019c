/*
 * Collects the zip codes and counties belonging to one city and state pair, each kept once in
 * insertion order.
 */
package com.elnovio.pl.domain.assignment.impl;

import java.util.ArrayList;
import java.util.List;

import typekey.State;

public class CityStateToZipMapping
{
  private CityStatePair _csPair;
  private List _zipCodes = new ArrayList();
  private List _counties = new ArrayList();

  public void setCityState(CityStatePair csPair) {
    _csPair = csPair;
  }

  public void setCityState(String city, State state) {
    _csPair = new CityStatePair(city, state);
  }

  public void addCounty(String county) {
    // A contains check drops repeats and keeps first-insertion order, at linear cost per add.
    if (!_counties.contains(county)) {
      _counties.add(county);
    }
  }

  public void addZipCode(String zipcode) {
    if (!_zipCodes.contains(zipcode)) {
      _zipCodes.add(zipcode);
    }
  }

  public CityStatePair getCityState() {
    return _csPair;
  }

  /**
   * Returns the internal list itself, so a caller's edits change this mapping.
   */
  public List getZipCodes() {
    return _zipCodes;
  }

  public List getCounties() {
    return _counties;
  }

}
