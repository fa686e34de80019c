package com.elnovio.pl.system.database.upgrade.rolling;

import gw.entity.IEntityPropertyInfo;

/**
 * Thrown when a property that is not writable during a rolling upgrade is written.
 */

public class PropertyNotWritableException extends RuntimeException {

  private final IEntityPropertyInfo _propertyInfo;


  /**
   * No message is passed to the superclass; getMessage builds it from the property.
   */
  public PropertyNotWritableException(IEntityPropertyInfo propertyInfo) {
    _propertyInfo = propertyInfo;
  }

  @Override
  public String getMessage() {
    // The text names the property and its owning entity, read from the property info each time it
    // is called.
    return "The property " + _propertyInfo.getName() + " on entity " + _propertyInfo.getOwnersType_Entity().getRelativeName() +
           " is not writeable during a rolling upgrade. Please refer to the product documentation.";
  }
}
