/*
 * Adds nothing to its stub superclass; it only joins it to the ContactUpdateResult interface.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactUpdateResult;
import com.elnovio.pl.domain.contact.gen.ContactUpdateResultStub;

public class ContactUpdateResultImpl extends ContactUpdateResultStub implements ContactUpdateResult {
}
