/*
 * Publishes the Company type to Gosu, adding nothing beyond its stub.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.CompanyStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface Company extends CompanyStubI {

}
