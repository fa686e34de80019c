/*
 * Binds the generated relationship-spec entry stub to its interface and adds no behaviour of its
 * own.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactRelationshipSpecRel;
import com.elnovio.pl.domain.contact.gen.ContactRelationshipSpecRelStub;

public class ContactRelationshipSpecRelImpl extends ContactRelationshipSpecRelStub implements ContactRelationshipSpecRel
{
}
