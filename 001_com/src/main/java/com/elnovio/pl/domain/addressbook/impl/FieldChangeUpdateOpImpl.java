/*
 * Adds no members; the field-change operation relies wholly on FieldChangeUpdateOpStub for
 * behavior.
 */
package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.domain.addressbook.FieldChangeUpdateOp;
import com.elnovio.pl.domain.addressbook.gen.FieldChangeUpdateOpStub;

public class FieldChangeUpdateOpImpl
    extends FieldChangeUpdateOpStub
    implements FieldChangeUpdateOp
{
}
