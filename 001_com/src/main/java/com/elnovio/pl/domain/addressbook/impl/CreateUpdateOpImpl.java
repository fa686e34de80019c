/*
 * Adds no members; the create-operation behavior is inherited from CreateUpdateOpStub.
 */
package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.domain.addressbook.CreateUpdateOp;
import com.elnovio.pl.domain.addressbook.gen.CreateUpdateOpStub;

public class CreateUpdateOpImpl
    extends CreateUpdateOpStub
    implements CreateUpdateOp
{
}
