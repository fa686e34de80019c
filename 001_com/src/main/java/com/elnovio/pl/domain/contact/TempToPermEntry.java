package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.TempToPermEntryStubI;

import gw.lang.PublishInGosu;

/** Used to create contact when temporary contact with association is moved from temporary to permanent status */
@PublishInGosu
public interface TempToPermEntry extends TempToPermEntryStubI {
}
