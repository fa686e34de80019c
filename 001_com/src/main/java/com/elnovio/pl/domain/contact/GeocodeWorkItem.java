package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.GeocodeWorkItemStubI;

import gw.lang.PublishInGosu;

/**
 * Work item for geocoding
 */
@PublishInGosu
public interface GeocodeWorkItem extends GeocodeWorkItemStubI {
}
