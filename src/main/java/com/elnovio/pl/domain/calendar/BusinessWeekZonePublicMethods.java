package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Zone;

import gw.lang.PublishInGosu;

/**
 * Ties a business week to one local zone. getZoneKey reads the link and setZone writes it.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface BusinessWeekZonePublicMethods {
    /**
     * @return a ZoneKey which identifies the local zone this Business Week points to
     */
    ZoneKey getZoneKey();

    /**
     * Assign this Business Week to apply to a local zone
     *
     * @param zone the zone the Business Week will apply to
     */
    void setZone(Zone zone);
}
