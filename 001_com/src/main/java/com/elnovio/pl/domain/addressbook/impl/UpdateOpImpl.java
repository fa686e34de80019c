/*
 * Adds no members; the base operation's behavior is inherited from UpdateOpStub.
 */
package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.domain.addressbook.UpdateOp;
import com.elnovio.pl.domain.addressbook.gen.UpdateOpStub;

public class UpdateOpImpl
    extends UpdateOpStub
    implements UpdateOp
{

}
