/*
 * Join record between a business week and a zone, which stores the zone's code, country and type
 * instead of a reference. setZone copies those values, and getZone looks the zone up again through
 * Zone.finder.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.calendar.BusinessWeekZone;
import com.elnovio.pl.domain.calendar.gen.BusinessWeekZoneStub;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;

public class BusinessWeekZoneImpl extends BusinessWeekZoneStub implements BusinessWeekZone {

  @Override
  public ZoneKey getZoneKey() {
    return new ZoneKey(getCode(), getCountry(), getZoneType());
  }

  @Override
  public void setZone(Zone zone) {
    setCountry(zone.getCountry());
    setZoneType(zone.getZoneType());
    setCode(zone.getCode());
  }

  /**
   * @return may return a null value when the zone is not found
   */
  @Override
  public Zone getZone() {
    // Resolved on every call, so it returns null once no zone matches.
    return Zone.finder.findZone(getCountry(), getZoneType(), getCode());
  }
}
