/*
 * Builds an in-memory index from country, zone type and code to zone database ids, and turns
 * lookups into Zone beans loaded through the shared read-only bundle. Country-level zones are read
 * with one query selecting only id and country. Every other zone type is indexed per country and
 * type from the zone configuration, with each bucket handled by a ZoneIdsByCode. Both maps are
 * filled in the constructor and never reassigned, so fresher data needs a new instance.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.google.common.collect.Maps;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfiguration;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Zone;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.Map;

import typekey.Country;
import typekey.ZoneType;

/**
 * Internal state for {@link ZoneCache}.
 */
class InternalState {

  /**
   * Country to zone type to code lookup for the types each configured country defines; countries
   * absent from the configuration have no entry.
   */
  private Map<Country, Map<ZoneType, ZoneIdsByCode>> _zones;
  /**
   * One id per country for TC_COUNTRY zones; if two rows share a country, the later row wins.
   */
  private Map<Country, Long> _countryZones;

  public InternalState() {
    _countryZones = addWholeCountryZones();
    _zones = addIntraCountryZones();
  }

  public Zone getZone(Country country, ZoneType zoneType, String zoneCode) {
    Long keyValue = null;
    // For country zones the code argument is ignored and only the country is looked up.
    if (ZoneType.TC_COUNTRY.get().equals(zoneType)) {
      keyValue = _countryZones.get(country);
    } else {
      // A missing country or type at either map level leaves keyValue null, so the method returns
      // null.
      Map<ZoneType, ZoneIdsByCode> typeMap = _zones.get(country);
      if (typeMap != null) {
        ZoneIdsByCode codeMap = typeMap.get(zoneType);
        if (codeMap != null) {
          keyValue = codeMap.getZoneIdByCode(zoneCode);
        }
      }
    }
    // Only ids are indexed; the Zone itself comes from loadBean on the shared read-only bundle at
    // call time.
    return keyValue == null ? null : (Zone) ReadOnlyBundle.getSharedInstance().loadBean(new Key(Zone.TYPE.get(), keyValue));
  }

  private Map<Country, Long> addWholeCountryZones() {
    Query<Zone> query = new QueryImpl<Zone>(Zone.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(Zone.ZONETYPE_PROP.get(), ZoneType.TC_COUNTRY.get(), true);
    // The id is selected through an sql-based expression (ExpressionSQLFunction) mapped to PLDataTypes.longint,
    // so that each row yields it as a Long.
    IQueryResult<Zone, QueryRow> queryResult =
            query.select(idAsIntegerQueryColumnBeanPath(), new QueryColumnBeanPath(Zone.COUNTRY_PROP.get()));
    Map<Country, Long> result = new HashMap<Country, Long>(queryResult.getCount());
    for (QueryRow queryRow : queryResult) {
      // Column indexes follow the select order: 0 is the id, 1 is the country.
      result.put((Country) queryRow.getColumn(1), (Long) queryRow.getColumn(0));
    }
    return result;
  }

  private Map<Country, Map<ZoneType, ZoneIdsByCode>> addIntraCountryZones() {
    Map<Country, Map<ZoneType, ZoneIdsByCode>> result = Maps.newHashMap();
    ZoneConfiguration zoneConfiguration = PLDependencies.getZoneConfiguration();

    for (Country country : zoneConfiguration.getAllCountriesThatHaveZonesDefined()) {
      Map<ZoneType, ZoneIdsByCode> perCountryMap = Maps.newHashMap();
      result.put(country, perCountryMap);

      for (ZoneType type : zoneConfiguration.getCountryZonesDefinition(country).getAllZoneTypes()) {
        // One ZoneIdsByCode per configured type is created eagerly, so all of them are built when
        // the state is constructed.
        perCountryMap.put(type, new ZoneIdsByCode(country, type));
      }
    }
    return result;
  }

  private QueryColumnBeanPath idAsIntegerQueryColumnBeanPath() {
    IColumnPropertyInfo idProperty = Zone.ID_PROP.get();
    // The "${1}" expression yields the id column unchanged; wrapping it is what allows the
    // datatype to be set to longint so the Long cast above holds.
    ExpressionSQLFunction sqlFunction = new ExpressionSQLFunction("${1}", new IEntityPropertyInfo[]{idProperty});
    sqlFunction.setDataTypeForValue(PLDataTypes.longint());
    return new QueryColumnBeanPath(sqlFunction, idProperty);
  }
}
