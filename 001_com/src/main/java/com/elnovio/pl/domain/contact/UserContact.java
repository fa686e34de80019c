/*
 * Publishes the generated UserContactStubI type to Gosu, adding no members.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.UserContactStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UserContact extends UserContactStubI {}
