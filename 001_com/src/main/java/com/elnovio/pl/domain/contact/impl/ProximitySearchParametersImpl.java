/*
 * Holds proximity search settings, either a radius search with a number and a unit of distance, or
 * a closest-N search with no unit. The methods validate that choice and build its label. They also
 * set the geocode fields from a latitude and longitude pair and cap radius results at a configured
 * default when no positive limit is set. The driving-info index array is extra state beyond the
 * stub and is carried over when proxies copy instance variables.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.contact.gen.ProximitySearchParametersStub;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.geocode.GeocodeUtils;
import gw.api.system.PLConfigParameters;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;

public class ProximitySearchParametersImpl extends ProximitySearchParametersStub implements ProximitySearchParameters {
  private String[] _indicesForDrivingInfo = null;

  protected void copyInstanceVariables(BeanProxy proxy) {
    super.copyInstanceVariables(proxy);
    // Shares the array reference with the proxy instead of cloning it.
    _indicesForDrivingInfo = ((ProximitySearchParametersImpl) proxy)._indicesForDrivingInfo; // copy directly
  }

  public String getLabel() {
    // Joins the number and the units with one space. For example, 10 in a closest search gives 10
    // followed by the localized closest text.
    return new StringBuffer().append(getNumber())
        .append(" ")
        .append(getUnitsString())
        .toString();
  }

  public String getUnitsString() {
    if (!this.isDistanceBasedSearch())
      return PLDisplayKeys.Java_AddressBook_Directions_Closest.localize();

    return GeocodeUtils.getUnitsString(getUnitOfDistance());
  }

  public boolean isSearchValid() {
    Integer io = getNumber();
    if (io == null)
      return false; // not allowed to be blank
    int i = io;
    // Counts below one are invalid, so 0 fails here before units are checked.
    if (i < 1)
      return false;
    if (!isDistanceBasedSearch())
      return true; // closest # doesn't have units
    UnitOfDistance uod = getUnitOfDistance();
    return uod != null; // Units can't be blank unless it's a "closest", so this is sufficient to determine validity
  }

  public boolean containsValidGeocodeForSearch() {
    GeocodeStatus gs = this.getGeocodeStatus();
    return (gs != null
        && GeocodeUtils.isSuccessStatus(gs)
        && this.getLongitude() != null
        && this.getLatitude() != null);
  }

  public void setGeocodeFieldsFromLatLong(BigDecimal lat, BigDecimal lng) {
    if (lat != null && lng != null) {
      setLatitude(lat);
      setLongitude(lng);
      // Coordinates set directly are marked as an exact geocode, and HTMID is derived from the
      // same pair.
      setGeocodeStatus(GeocodeStatus.TC_EXACT.get());
      setHTMID(GeocodeUtils.getHTMIDforLatLong(lat, lng));
    } else {
      throw new IllegalArgumentException("setGeocodes() called without both Latitude and Longitude being set");
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void calculateHTMID() {
    // Recomputes HTMID from the current coordinates without touching the geocode status.
    setHTMID(GeocodeUtils.getHTMIDforLatLong(getLatitude(), getLongitude()));
  }

  public int getRadiusCapInternal() {
    Integer smr = getRadiusSearchMaxResults();
    // A null, zero or negative limit falls back to the configured default. For example, 0 yields
    // the default and 25 yields 25.
    if (smr == null || smr.intValue() < 1)
      return PLConfigParameters.ProximityRadiusSearchDefaultMaxResultCount.getValue().intValue();
    else
      return smr.intValue();
  }

}
