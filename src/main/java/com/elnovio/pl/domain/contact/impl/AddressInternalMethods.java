/*
 * Adds three internal-visibility operations to the public address methods; AddressImpl implements
 * them.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface AddressInternalMethods extends AddressPublicMethods
{
  String getStandardizedString();

  boolean isSufficientlyCompleteToGeocode();

  /**
   * Throws a user-displayable error when the address is incomplete or geocoding fails.
   */
  void geocodeForProximitySearch();
}
