/*
 * Inherits all behaviour from AddressAutofillEntityStub and adds no members of its own.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.AddressAutofillEntity;
import com.elnovio.pl.domain.geodata.zone.gen.AddressAutofillEntityStub;

public class AddressAutofillEntityImpl extends AddressAutofillEntityStub implements AddressAutofillEntity {



}
