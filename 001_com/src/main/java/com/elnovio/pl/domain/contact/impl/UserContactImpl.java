/*
 * Joins the generated UserContact stub with the UserContact interface, adding nothing.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.domain.contact.gen.UserContactStub;

public class UserContactImpl extends UserContactStub implements UserContact {
}
