package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.typelist.tl.Country;

/**
 * A Startable service that yields an AddressDefinition per country or per autofillable address.
 * Check isValid before relying on it.
 */
public interface AddressConfiguration extends Startable {

  public AddressDefinition getAddressDefinition(AddressAutofillable addressAutofillable);

  public AddressDefinition getAddressDefinition(Country country);

  /**
   *
   * @return
   *    a flag to indicate whether the use of this address configuration can proceed safely.
   */
  public boolean isValid();


}
