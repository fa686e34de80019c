package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.PersonStubI;

import gw.lang.PublishInGosu;

/** A person that exists or transacts business in some manner */
@PublishInGosu
public interface Person extends PersonStubI {
}
