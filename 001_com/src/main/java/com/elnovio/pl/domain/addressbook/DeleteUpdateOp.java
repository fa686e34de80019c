package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.addressbook.gen.DeleteUpdateOpStubI;

import gw.lang.PublishInGosu;

/**
 * An update operation indicating that a local object should be deleted from AddressBook.
 */
@PublishInGosu
public interface DeleteUpdateOp extends DeleteUpdateOpStubI {

}
