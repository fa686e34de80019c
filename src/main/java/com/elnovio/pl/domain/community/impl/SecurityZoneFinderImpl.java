/*
 * Finds security zones. init creates an instance and registers it through
 * PLDependencies.setSecurityZoneFinder; the constructor is protected, so callers outside this
 * class and package hierarchy reach it through that registration.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.SecurityZoneFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.SecurityZone;

import gw.api.database.IQueryBeanResult;

/**
 * See SecurityZone
 */


@SuppressWarnings("serial")
public class SecurityZoneFinderImpl extends Finder implements SecurityZoneFinder {

  private static final String DEFAULT_SECURITY_ZONE_PUBLIC_ID = "default_data:1";


  protected SecurityZoneFinderImpl() {
  }
  
  public static void init() {
    PLDependencies.setSecurityZoneFinder(new SecurityZoneFinderImpl());
  }

  /**
   * Looks up the default zone by a fixed public ID through the core finder; the result is cast to
   * SecurityZone.
   */
  public SecurityZone findDefaultSecurityZone() {
    return (SecurityZone) PLDependencies.getCoreFinder().baseFindByPublicId(
          SecurityZone.TYPE.get(), DEFAULT_SECURITY_ZONE_PUBLIC_ID);
  }

  public IQueryBeanResult findAllSecurityZones() {
    Query q = new QueryImpl(SecurityZone.TYPE.get());
    IQueryBeanResult allInstances = q.getProcessor();
    // The returned result is ordered by security zone name.
    allInstances.orderBy(SecurityZone.NAME_PROP.get());
    return allInstances;
  }
}
