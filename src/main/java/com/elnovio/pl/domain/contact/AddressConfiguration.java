/*
 * Startable service contract that reports whether the address configuration is valid. It resolves
 * an AddressDefinition either from an address-bearing object or directly from a country.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.dependency.Startable;

import gw.api.address.AddressFillable;

import typekey.Country;

public interface AddressConfiguration extends Startable {
  public boolean isValid();

  public AddressDefinition getAddressDefinition(AddressFillable addressOwner);

  public AddressDefinition getAddressDefinition(Country country);
}
