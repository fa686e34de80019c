/*
 * RegionZone implementation whose Zone is looked up on every call from the zone's country, zone
 * type and code.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.domain.assignment.gen.RegionZoneStub;
import com.elnovio.pl.domain.geodata.zone.Zone;

public class RegionZoneImpl extends RegionZoneStub implements RegionZone {

  @Override
  public Zone getZone()  {
    return Zone.finder.findZone( this.getCountry(), this.getZoneType(), this.getCode() );
  }
}
