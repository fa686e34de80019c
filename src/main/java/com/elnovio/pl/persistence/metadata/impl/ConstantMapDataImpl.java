/*
 * Map metadata that holds an ordered, growable list of property entries.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.List;

public class ConstantMapDataImpl extends FieldAssocMapDataImpl {
  private List<PropertyDataImpl> _properties = new ArrayList<>();

  public void addProperty(PropertyDataImpl propertyData) {
    _properties.add(propertyData);
  }

  /**
   * Returns the live list, so changes the caller makes show up in this object.
   */
  public List<PropertyDataImpl> getProperties() {
    return _properties;
  }
}
