/*
 * Adds no members; every delete-operation accessor comes from DeleteUpdateOpStub and its
 * interface.
 */
package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.domain.addressbook.DeleteUpdateOp;
import com.elnovio.pl.domain.addressbook.gen.DeleteUpdateOpStub;

public class DeleteUpdateOpImpl
    extends DeleteUpdateOpStub
    implements DeleteUpdateOp
{
  /* intentionally empty */
}
