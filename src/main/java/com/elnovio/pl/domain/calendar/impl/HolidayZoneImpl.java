/*
 * Backs a holiday-zone link, which stores only a zone's code, country and zone type: setZone
 * copies those three fields in, and getZone and getZoneKey rebuild a lookup from them.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.HolidayZone;
import entity.Zone;

public class HolidayZoneImpl extends AbstractVersionableBeanProxy implements HolidayZoneInternalMethods {

  @Override
  protected HolidayZone getOwner() {
    return (HolidayZone) super.getOwner();
  }

  public HolidayZoneImpl(HolidayZone theOwner) {
    super(theOwner);
  }

  public ZoneKey getZoneKey() {
    return new ZoneKey(getOwner().getCode(), getOwner().getCountry(), getOwner().getZoneType());
  }

  public void setZone(Zone zone) {
    // set the fields
    getOwner().setCountry(zone.getCountry());
    getOwner().setZoneType(zone.getZoneType());
    getOwner().setCode(zone.getCode());
  }

  /**
   * Nothing is cached, so each call runs a fresh finder lookup on the three stored fields.
   */
  public Zone getZone() {
    return Zone.finder.findZone(getOwner().getCountry(), getOwner().getZoneType(), getOwner().getCode());
  }
}
