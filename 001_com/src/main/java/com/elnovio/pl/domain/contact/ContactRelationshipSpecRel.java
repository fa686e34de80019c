package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ContactRelationshipSpecRelStubI;

import gw.lang.PublishInGosu;

/**
 * Implement this interface to add custom Gosu code to a generated object.
 */
@PublishInGosu
public interface ContactRelationshipSpecRel extends ContactRelationshipSpecRelStubI {

}
