/*
 * Proxy for RegionZone that resolves its Zone through the zone finder, using the region zone's
 * country, zone type and code.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.RegionZone;
import entity.Zone;

public class RegionZoneImpl extends AbstractVersionableBeanProxy implements RegionZoneInternalMethods
{
    public RegionZoneImpl(RegionZone owner)
    {
        super(owner);
    }

    @Override
    protected RegionZone getOwner() {
        return (RegionZone) super.getOwner();
    }

    @Override
    public Zone getZone() {
    return Zone.finder.findZone(getOwner().getCountry(), getOwner().getZoneType(), getOwner().getCode());
  }

}
