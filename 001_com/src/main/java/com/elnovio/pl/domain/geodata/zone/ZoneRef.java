/*
 * Declares an entity that points at a zone, exposing that zone's key and letting the zone be
 * assigned.
 */
package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.gen.ZoneRefStubI;

import gw.lang.PublishInGosu;

/**
 * Object that references a zone.
 */
@PublishInGosu
public interface ZoneRef extends ZoneRefStubI
{
  ZoneKey getZoneKey();

  void setZone(Zone zone);
}
