/*
 * Binds the GeocodeWorkItem interface to its generated stub, with no behaviour of its own.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.GeocodeWorkItem;
import com.elnovio.pl.domain.contact.gen.GeocodeWorkItemStub;

public class GeocodeWorkItemImpl extends GeocodeWorkItemStub implements GeocodeWorkItem {
}
