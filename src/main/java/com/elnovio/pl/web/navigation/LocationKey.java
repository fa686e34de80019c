package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;

import java.io.Serializable;
import java.util.Map;

/**
 * The base type for all location keys.  Location keys are used to identify the .pcf
 * file or group of .pcf files when navigating through the web application.
 */
public class LocationKey implements Comparable, Serializable {

  private String _locationId;

  /**
   * This is the constructor used for all static LocationKey instances
   */
  protected LocationKey(String locationId, Map<String, LocationKey> keyMap) {
    this(locationId);
    // The key registers itself under its ID. A later key with the same ID replaces this entry in
    // the map.
    keyMap.put(locationId, this);
  }

  /**
   * This is the constructor used for dynamically created instances
   */
  protected LocationKey(String locationId) {
    _locationId = locationId;
  }

  public String getLocationId() {
    return _locationId;
  }

  /**
   * Return the string form of the location type
   */
  public String getLocationTypeAsString() {
    return "Location";
  }

  /**
   * Return whether the specified class is a valid type of configuration that this
   * LocationKey might point to. By default, any LocationConfig type is allowed.
   */
  protected boolean isCorrectType(Class<? extends PCFElementConfig> locationConfigClass) {
    // Tests the config class rather than an instance, so any subclass of LocationConfig also
    // passes.
    return LocationConfig.class.isAssignableFrom(locationConfigClass);
  }

  /**
   * Verifies that this key points to an actual location, and that this location is of the
   * correct type for this key.
   */
  public void verify(PCFVerificationContext context, PCFElementConfig element) {
    PCFElementConfig locationConfig = PLDependencies.getPCFService().getConfigById(getLocationId());
    // A missing config is reported against the referring element. A wrong type is reported against
    // the location config itself.
    if (locationConfig == null) {
      context.addError(element,
                       new DisplayKey("Java.Web.PCFVerification.Location.IllegalLocationKey"),
                       getLocationTypeAsString(),
                       _locationId);
    } else if (!isCorrectType(locationConfig.getClass())) {
      context.addError(locationConfig,
                       new DisplayKey("Java.Web.PCFVerification.Location.IllegalLocationKeyType"),
                       _locationId,
                       getLocationTypeAsString());
    }
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LocationKey)) {
      return false;
    }

    final LocationKey locationKey = (LocationKey) o;

    // Equality, ordering and hashing use only the ID, so keys of different subclasses with the
    // same ID are equal. A null ID throws NullPointerException here.
    return _locationId.equals(locationKey._locationId);
  }

  public int compareTo(Object o) {
    // Throws ClassCastException for anything that is not a LocationKey.
    final LocationKey other = (LocationKey) o;
    return _locationId.compareTo(other._locationId);
  }

  public int hashCode() {
    return _locationId.hashCode();
  }

  public String toString() {
    return _locationId;
  }
}
