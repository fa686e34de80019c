package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.gen.AddressAutofillableStubI;

import gw.lang.PublishInGosu;

/**
 * An entity that wants to implement address autofill must implement this interface.
 */
@PublishInGosu
public interface AddressAutofillable extends AddressAutofillableStubI {
}
