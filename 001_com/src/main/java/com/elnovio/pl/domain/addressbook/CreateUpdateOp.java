package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.addressbook.gen.CreateUpdateOpStubI;

import gw.lang.PublishInGosu;

/**
 * Represents an update to the AddressBook (creating a new object that corresponds to a local object).
 */
@PublishInGosu
public interface CreateUpdateOp extends CreateUpdateOpStubI {

}
