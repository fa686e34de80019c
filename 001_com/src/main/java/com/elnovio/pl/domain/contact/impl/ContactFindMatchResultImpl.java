/*
 * Joins ContactFindMatchResult to the inherited ContactFindMatchResultStub behaviour, declaring no
 * members of its own.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactFindMatchResult;
import com.elnovio.pl.domain.contact.gen.ContactFindMatchResultStub;

public class ContactFindMatchResultImpl extends ContactFindMatchResultStub implements ContactFindMatchResult
{

}
