package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.security.SecurityZone;

import gw.api.database.IQueryBeanResult;

/**
 * Custom finder definitions for the SecurityZone entity.
 */
public interface SecurityZoneFinder {


  /**
   * Returns a single zone. findAllSecurityZones returns a query result instead.
   */
  public SecurityZone findDefaultSecurityZone();

  public IQueryBeanResult findAllSecurityZones();

}
