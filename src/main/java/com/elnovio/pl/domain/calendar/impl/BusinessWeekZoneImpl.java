/*
 * Backs a business week zone entity by forwarding to its owner bean: it builds a ZoneKey from the
 * owner's code, country and zone type, copies those three fields from a Zone, and finds the Zone
 * again by the same three values.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.BusinessWeekZone;
import entity.Zone;

public class BusinessWeekZoneImpl extends AbstractVersionableBeanProxy implements BusinessWeekZoneInternalMethods
{
  public BusinessWeekZoneImpl( BusinessWeekZone owner )
  {
    super( owner );
  }

  @Override
  protected BusinessWeekZone getOwner()
  {
    return (BusinessWeekZone) super.getOwner();
  }

  @Override
  public ZoneKey getZoneKey()
  {
    return new ZoneKey( getOwner().getCode(), getOwner().getCountry(), getOwner().getZoneType() );
  }

  @Override
  public void setZone( Zone zone )
  {
    // The zone must not be null, since its getters are called with no check.
    getOwner().setCountry( zone.getCountry() );
    getOwner().setZoneType( zone.getZoneType() );
    getOwner().setCode( zone.getCode() );
  }

  @Override
  public Zone getZone()
  {
    return Zone.finder.findZone( getOwner().getCountry(), getOwner().getZoneType(), getOwner().getCode() );
  }
}
