package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.addressbook.gen.FieldChangeUpdateOpStubI;

import gw.lang.PublishInGosu;

/**
 * Represents an update operation informing the system that a group of fields has changed.
 */
@PublishInGosu
public interface FieldChangeUpdateOp extends FieldChangeUpdateOpStubI {

}
