/*
 * Concrete AddressAutofillable with no behaviour of its own, built by handing an owning
 * AddressAutofillable to AddressAutofillableStub.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.domain.geodata.zone.gen.AddressAutofillableStub;

public class AddressAutofillableImpl extends AddressAutofillableStub implements AddressAutofillable {


    public AddressAutofillableImpl (AddressAutofillable owner) {
        super( owner );
    }

}
