package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Zone;

import gw.lang.PublishInGosu;

/**
 * Ties a holiday to one local zone. getZoneKey reads the link and setZone writes it.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface HolidayZonePublicMethods {
    /**
     * @return a ZoneKey which identifies the local zone this Holiday points to
     */
    ZoneKey getZoneKey();

    /**
     * Assign this Holiday to apply to a local zone
     *
     * @param zone the zone the Holiday will apply to
     */
    void setZone(Zone zone);
}
