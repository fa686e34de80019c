package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Zone;

import gw.lang.PublishInGosu;

/**
 * Methods for manipulating {@link OrganizationZoneAdmin} entities.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface OrganizationZoneAdminPublicMethods
{
    /**
     * Returns the zone key for the associated zone.
     */
    public ZoneKey getZoneKey();

    /**
     * Sets the zone for this entity, setting all the zone related columns.
     */
    public void setZone(Zone zone);
}
