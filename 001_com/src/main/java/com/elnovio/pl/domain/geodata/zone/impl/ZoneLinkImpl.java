/*
 * Concrete zone link entity; its behavior comes from the generated ZoneLinkStub.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.gen.ZoneLinkStub;

public class ZoneLinkImpl extends ZoneLinkStub implements ZoneLink {
}
