package com.elnovio.pl.domain.community;

import entity.SecurityZone;

import gw.api.database.IQueryBeanResult;

/**
 * One lookup for the zone with public id 'default', plus a query over all security zones.
 */
public interface SecurityZoneFinder
{
  /**
   * Finds and returns the security zone entity with public id = 'default'
   */
  public SecurityZone findDefaultSecurityZone();

  /**
   * Returns a query result bean of all security zone entities.
   */
  public IQueryBeanResult findAllSecurityZones();
}
