/*
 * Component reference that identifies a zone by country, zone type and code rather than by id, and
 * builds a ZoneKey from those three values.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.domain.geodata.zone.ZoneRef;
import com.elnovio.pl.domain.geodata.zone.gen.ZoneRefStub;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IComponentRefPropertyInfo;

public class ZoneRefImpl extends ZoneRefStub implements ZoneRef {
  public ZoneRefImpl(BeanProxy owner, IComponentRefPropertyInfo ref) {
    super(owner, ref);
  }

  @Override
  public ZoneKey getZoneKey() {
    return new ZoneKey(getCode(), getCountry(), getZoneType());
  }

  @Override
  public void setZone(Zone zone) {
    // Copies the zone's three identifying values; a null zone throws NullPointerException.
    setCountry(zone.getCountry());
    setZoneType(zone.getZoneType());
    setCode(zone.getCode());
  }
}
