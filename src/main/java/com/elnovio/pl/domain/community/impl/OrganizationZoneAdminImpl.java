/*
 * Adds zone behaviour to an organization zone admin record, which stores a zone as three values:
 * code, country and zone type. getZoneKey combines them into a ZoneKey, and setZone copies them
 * from a Zone.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import entity.OrganizationZoneAdmin;
import entity.Zone;

/** 
 * See OrganizationZoneAdmin
 */
  
@SuppressWarnings("serial")
public class OrganizationZoneAdminImpl extends AbstractEditableRetireableBeanProxy implements OrganizationZoneAdminPublicMethods {

  public OrganizationZoneAdminImpl(OrganizationZoneAdmin owner) { 
    super(owner);  
  }

  protected OrganizationZoneAdmin getOwner() {
    return (OrganizationZoneAdmin) super.getOwner();
  }
         
  
  /** 
   * Get the zone key for the zone administered by the organization
   */
  public ZoneKey getZoneKey() {
    return new ZoneKey(getOwner().getZoneCode(), getOwner().getCountry(), getOwner().getZoneType());
  }

  /**
   * Sets zone on org admin holder
   */
  public void setZone(Zone zone) {
    // All three values are copied together so the stored country, type and code describe one zone.
    getOwner().setCountry(zone.getCountry());
    getOwner().setZoneType(zone.getZoneType());
    getOwner().setZoneCode(zone.getCode());
  }
}
