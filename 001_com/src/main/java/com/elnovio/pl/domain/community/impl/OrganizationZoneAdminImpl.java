package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.OrganizationZoneAdmin;
import com.elnovio.pl.domain.community.gen.OrganizationZoneAdminStub;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;

/**
 * This is an instance of a particular zone, part of an admin configuration for a user
 */
@SuppressWarnings({"UnusedDeclaration"})
public class OrganizationZoneAdminImpl extends OrganizationZoneAdminStub
                                          implements OrganizationZoneAdmin
{
  // Same code, country and type give the same key.
  public ZoneKey getZoneKey()
  {
    return new ZoneKey(getZoneCode(), getCountry(), getZoneType());
  }
  
  // Copies all three fields so getZoneKey matches the zone.
  public void setZone(Zone zone){
    setCountry(zone.getCountry());
    setZoneType(zone.getZoneType());
    setZoneCode(zone.getCode());
  }
}
