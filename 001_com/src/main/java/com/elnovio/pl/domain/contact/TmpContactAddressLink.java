package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.TmpContactAddressLinkStubI;

import gw.lang.PublishInGosu;

/** Link between a tmpContact and an associated Address */
@PublishInGosu
public interface TmpContactAddressLink extends TmpContactAddressLinkStubI {
}
