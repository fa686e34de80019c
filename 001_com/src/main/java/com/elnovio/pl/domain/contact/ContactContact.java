/*
 * Publishes the ContactContact type to Gosu, adding nothing beyond its stub.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ContactContactStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ContactContact extends ContactContactStubI {

}
