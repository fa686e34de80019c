/*
 * Marks an entity type, published to Gosu, with the generated autofill stub contract.
 */
package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.gen.AddressAutofillEntityStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface AddressAutofillEntity extends AddressAutofillEntityStubI {

}
