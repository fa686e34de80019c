/*
 * Identifies a navigation location by its ID string and builds the full PCF type name from it by
 * joining PCF2TypeLoader.PCF_FQN_PREFIX, a dot and the ID. Equality, ordering and hashing use only
 * the ID, so keys of different subclasses with the same ID are equal. Subclasses override
 * getLocationTypeAsString and isCorrectType to narrow which location classes a key accepts. verify
 * asks the type system for that type name and reports an error unless a LocationConfig stands
 * behind it.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;

import gw.lang.reflect.TypeSystem;

import java.io.Serializable;
import java.util.Map;

/**
 * Identifies a location by its ID and maps it to its PCF type name.
 */
public class LocationKey implements Comparable, Serializable {

  private String _locationId;
  private String _locationType;

  /**
   * Registers the new key in keyMap under its ID, replacing any key already stored there under the
   * same ID.
   */
  protected LocationKey(final String locationId, final Map<String, LocationKey> keyMap) {
    this(locationId);
    keyMap.put(locationId, this);
  }

  protected LocationKey(final String locationId) {
    _locationId = locationId;
    // For example, an ID of "Login" gives the prefix, a dot, then "Login".
    _locationType = PCF2TypeLoader.PCF_FQN_PREFIX + "." + locationId;
  }

  public String getLocationId() {
    return _locationId;
  }

  public String getLocationType() {
    return _locationType;
  }

  public String getLocationTypeAsString() {
    return "Location";
  }

  /**
   * The base key accepts any Location class; the nested keys in LocationKeys narrow this.
   */
  public boolean isCorrectType(final Class locationClass) {
    return Location.class.isAssignableFrom(locationClass);
  }

  /**
   * Verifies to see if the location defined by the key is defined properly.
   */
  public void verify(final PCFVerificationContextImpl context,
                     final PCFElementConfig element) {
    IPCFType type = (IPCFType) TypeSystem.getByFullNameIfValid(getLocationType());
    PCFElementConfig locationConfig =
            type == null ? null : type.getConfig();
    // There are two distinct errors: no type or config at all, or a config that exists but is not
    // a LocationConfig. Both are reported against the referring element, not the location.
    if (locationConfig == null) {
      context.addError(element,
              "A " + getLocationTypeAsString() +
                      " with the ID \"" + _locationId +
                      "\" must exist for code to refer to it.", null);
    } else if (!(locationConfig instanceof LocationConfig)) {
      context.addError(element,
              "The location defined with ID \"" + _locationId +
                      "\" must be of type \"" + getLocationTypeAsString() +
                      "\"", null);
    }
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof LocationKey)) return false;

    final LocationKey locationKey = (LocationKey) o;

    return _locationId.equals(locationKey._locationId);
  }

  /**
   * Casts without checking, so a non-LocationKey argument throws ClassCastException, whereas
   * equals simply returns false for it.
   */
  public int compareTo(final Object object) {
    return _locationId.compareTo(((LocationKey) object)._locationId);
  }

  /**
   * Matches equals, since both use only the location ID.
   */
  public int hashCode() {
    return _locationId.hashCode();
  }

  public String toString() {
    return _locationId;
  }

}
