/*
 * Holiday zone entity that converts between its three stored fields (code, country and zone type)
 * and zone objects. setZone copies all three from a Zone, getZone looks one up by them through the
 * finder, and getZoneKey builds a new ZoneKey from them on each call.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.domain.calendar.gen.HolidayZoneStub;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;

@SuppressWarnings("serial")
public class HolidayZoneImpl extends HolidayZoneStub implements HolidayZone {

    public HolidayZoneImpl() {
        super();
    }

    public ZoneKey getZoneKey() {
        return new ZoneKey(getCode(), getCountry(), getZoneType());
    }

    public void setZone(Zone zone) {
        this.setCountry(zone.getCountry());
        this.setZoneType(zone.getZoneType());
        this.setCode(zone.getCode());
    }

    public Zone getZone() {
        return Zone.finder.findZone(getCountry(), getZoneType(), getCode());
    }

}
