package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.addressbook.gen.UpdateOpStubI;

import gw.lang.PublishInGosu;

/**
 *
 *  UpdateOp is a higher level instruction that gets applied to the AddressBook as needed. In most
 *  cases it will simply be one of the UpdateOp subclasses ie. CreateUpdateOp, FieldChangeUpdateOp and
 *  DeleteUpdateOp. In some cases, the update will result in more such as in the case of CreateUpdateOp creating a
 *  Relationship.
 *
 */
@PublishInGosu
public interface UpdateOp extends UpdateOpStubI {

}
