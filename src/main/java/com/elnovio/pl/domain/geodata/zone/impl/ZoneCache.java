/*
 * Keeps zone lookups in memory by holding an InternalState as its cache state and building a new
 * one in createCacheState. The base class is given the Zone type and the
 * ZoneCacheRefreshIntervalSecs parameter. Callers such as ZoneFinderImpl reach the instance that
 * init registers in PLDependencies.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Zone;

import gw.api.system.PLConfigParameters;

import typekey.Country;
import typekey.ZoneType;

/**
 * Cache for single instances of a {@link Zone}.
 */
public class ZoneCache extends RarelyChangingBeanDataCache<InternalState> {

  public static void init() {
    PLDependencies.setZoneCache(new ZoneCache());
  }

  public Zone findZone(ZoneKey key) {
    // Converts the key's string codes to typekeys, then does the same lookup as the overload
    // below.
    return getCacheState().getZone(Country.getTypeKey(key.getCountryCode()), ZoneType.getTypeKey(key.getZoneTypeCode()), key.getZoneCode());
  }

  public Zone findZone(Country country, ZoneType zoneType, String zoneCode) {
    return getCacheState().getZone(country, zoneType, zoneCode);
  }

  public void flushCachesForTest() {
    super.flushCaches();
  }

  @Override
  protected InternalState createCacheState() throws Exception {
    // Timing around the rebuild is logged, since constructing InternalState runs its queries.
    PLLoggerCategory.GEODATA.info("Recreating ZoneCache State:  Refresh interval " + PLConfigParameters.ZoneCacheRefreshIntervalSecs.getValue() + " secs");
    long start = System.currentTimeMillis();
    InternalState state = new InternalState();
    long end = System.currentTimeMillis();
    PLLoggerCategory.GEODATA.info("ZoneCache State Recreated in (" + (end - start) + ") milliseconds");
    return state;
  }

  public ZoneCache() {
    super(Zone.TYPE, PLConfigParameters.ZoneCacheRefreshIntervalSecs);
  }
}
