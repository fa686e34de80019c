package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ContactUpdateResultStubI;

import gw.lang.PublishInGosu;

/**
 * Implement this interface to add custom Gosu code to a generated object.
 */
@PublishInGosu
public interface ContactUpdateResult extends ContactUpdateResultStubI {

}
