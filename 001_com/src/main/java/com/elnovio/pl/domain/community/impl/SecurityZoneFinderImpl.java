/*
 * Registers one finder instance with the shared dependency registry and answers two security-zone
 * lookups. The default zone is fetched through the core finder by a fixed public id. The full set
 * of zones is queried and sorted by name.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.SecurityZoneFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.security.SecurityZone;

import gw.api.database.IQueryBeanResult;

public class SecurityZoneFinderImpl extends Finder implements SecurityZoneFinder {
  /**
   * This public id identifies the zone that findDefaultSecurityZone returns. A lookup under any
   * other id would yield a different zone.
   */
  private static final String DEFAULT_SECURITY_ZONE_PUBLIC_ID = "default_data:1";

//=========================================================================
// public interface
//=========================================================================

  public static void init() {
    // Must run before callers obtain the security-zone finder through PLDependencies.
    PLDependencies.setSecurityZoneFinder(new SecurityZoneFinderImpl());
  }

  public SecurityZone findDefaultSecurityZone() {
    return (SecurityZone) PLDependencies.getCoreFinder().baseFindByPublicId(SecurityZone.TYPE.get(), DEFAULT_SECURITY_ZONE_PUBLIC_ID);
  }

  public IQueryBeanResult findAllSecurityZones(){
    Query q = new QueryImpl(SecurityZone.TYPE.get());
    IQueryBeanResult allInstances = q.getProcessor();
    // Ordering is applied to the result before it is returned, so callers receive zones already
    // sorted by name.
    allInstances.orderBy(SecurityZone.NAME_PROP.get());
    return allInstances;
  }
//=========================================================================
// protected members
//=========================================================================

  protected SecurityZoneFinderImpl() {

  }
}
