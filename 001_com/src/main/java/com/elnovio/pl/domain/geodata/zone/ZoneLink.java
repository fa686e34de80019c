package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.gen.ZoneLinkStubI;

import gw.lang.PublishInGosu;

/**
 * An entity that is used in the implementation of zones via the Zone and ZoneLink entities.
 * ZoneLink is the vehicle by which hierarchical relationships between Zones are represented.
 * For each zone(child) there are 0 - many ZoneLinks defined. One for each of the ancestor zones of this zone.
 * For each ZoneLink there is one and only one ancestor zone.
 *
 * Example:
 *
 * Child:  Zone(Code = MF, Type = City)
 * Parent: Zone(Code = MILWAUKEE, Type = County)
 */
@PublishInGosu
public interface ZoneLink extends ZoneLinkStubI {

}
