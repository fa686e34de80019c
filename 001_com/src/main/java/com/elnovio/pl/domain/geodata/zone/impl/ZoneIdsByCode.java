/*
 * Lazily loads, once per instance, a case-insensitive map from zone code to zone id for one
 * country and zone type, and answers lookups from it. The first getZoneIdByCode call triggers the
 * LazyVar, whose init runs readZones. readZones builds a parameterized SELECT over the zone table,
 * binds country and zone type as typekeys, and stores each row's code and id.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class ZoneIdsByCode {

  private static final int ORACLE_LARGE_RESULT_SET_FETCH_SIZE = 1024;

  private final Country _country;
  private final ZoneType _zoneType;
  /**
   * No database read happens at construction; the map is loaded on the first get and reused after
   * that.
   */
  private LazyVar<Map<String, Integer>> _zoneIdsByCode = new LazyVar<Map<String, Integer>>() {
    @Override
    protected Map<String, Integer> init() {
      return readZones();
    }
  };

  ZoneIdsByCode(Country country, ZoneType zoneType) {
    _country = country;
    _zoneType = zoneType;
  }

  /**
   * Looks up caches for zone.
   *
   * @param code code of the zone to look up
   * @return zone id, or null if not found
   */
  public Integer getZoneIdByCode(String code) {
    // Matching ignores case because the map is a CaseInsensitiveHashMap; an unknown code yields
    // null.
    return _zoneIdsByCode.get().get(code);
  }

  /**
   * Query zone ids from database and add them to local map.
   */
  private Map<String, Integer> readZones() {
    PLLoggerCategory.GEODATA.info("Caching zones for country " + _country + " zone type " + _zoneType);
    long start = System.currentTimeMillis();
    final Map<String, Integer> result = new CaseInsensitiveHashMap();
    // Oracle fetches 1024 rows per round trip; other databases fetch 20.
    int fetchSize = DatabaseDependencies.getDatabase().getDBType() == DBType.ORACLE
      ? ORACLE_LARGE_RESULT_SET_FETCH_SIZE
      : 20;
    // Select order matters: readRow takes the code from column 1 and the id from column 2.
    String sql = "SELECT " + Zone.CODE_PROP.getColumnName() +
      ", " + Zone.ID_PROP.getColumnName() +
      " FROM " + DatabaseDependencies.getTableMetadataFactory().getTableMetadata(Zone.TYPE.get()).getTableName() +
      " WHERE " + Zone.COUNTRY_PROP.getColumnName() +
      " = ?" +
      " AND " + Zone.ZONETYPE_PROP.getColumnName() +
      " = ?";
    // Parameters bind in list order: country to the first placeholder, zone type to the second.
    PreparedSelectByADTValuePairListHandler query = new PreparedSelectByADTValuePairListHandler(
      sql, ImmutableList.of(new ADTValuePair(PLDataTypes.typekey(), _country), new ADTValuePair(PLDataTypes.typekey(), _zoneType)), fetchSize);
    DatabaseDependencies.getDatabase().read(new ResultSetHandler() {
      public void readRow(ResultSet rs) throws SQLException {
        // A repeated code, even one differing only in case, overwrites the earlier id.
        result.put(rs.getString(1), rs.getInt(2));
      }
    }, query);
    long end = System.currentTimeMillis();
    PLLoggerCategory.GEODATA.info("Zones cached in " + (end - start) + " milliseconds");
    return result;
  }
}
