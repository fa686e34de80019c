package com.elnovio.pl.domain.geodata.zone.impl;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Zone;

import gw.util.CiHashMap;
import gw.util.concurrent.LockingLazyVar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import typekey.Country;
import typekey.ZoneType;

/**
* Helper class to retrieve Zone IDs by their codes.   Reads all Zone rows for a given (country, zone type) pair, and
* caches the results, so that each row need not be accessed individually.  The entire result set is read once, on the
* first lookup.
*/
class ZoneIdsByCode
{
  /**
   * Rows fetched per database round trip on Oracle. Other databases use 20.
   */
  private final static int ORACLE_LARGE_RESULT_SET_FETCH_SIZE = 1024;

  private final Country _country;
  private final ZoneType _zoneType;

  /**
   * A LockingLazyVar for the cached information.  Makes sure that threads block until the cache has been created.
   */
  private LockingLazyVar<Map<String, Long>> _zoneIdsByCode = new LockingLazyVar<Map<String, Long>>() {
    // Runs at most once per instance. The map is never refreshed, so zones added after the first
    // lookup are not found here.
    protected Map<String, Long> init() {
      return readZones();
    }
  };

  ZoneIdsByCode(Country country, ZoneType zoneType) {
    _country = country;
    _zoneType = zoneType;
  }

  /**
   * Retrieve the ID for a given zone code, or <code>null</code> if no zone with that code was found.  Triggers the
   * caching of all zone IDs for the same country and zone type if necessary.
   *
   * @param code A zone code.
   *
   * @return A zone ID, or <code>null</code>.
   */
  public Long getZoneIdByCode(String code) {
    // Returns null for a code with no row. Key matching follows CiHashMap rather than plain String
    // equality.
    return _zoneIdsByCode.get().get(code);
  }

  /**
   * Read all Zone rows for the given country and zone type from the database, put them in a map and return that.
   *
   * @return A map with a zone code as the key and the associated zone ID as the value.
   */
  private Map<String, Long> readZones() {
    PLLoggerCategory.GEODATA.info("Caching zones for country " + _country + " zone type " + _zoneType);
    long start = System.currentTimeMillis();

    // If two rows map to the same key, the row read last wins.
    final Map<String, Long> result = new CiHashMap<String, Long>();

    // Select in smaller chunks for non-Oracle DBs
    int fetchSize = DBType.getCurrentType() == DBType.ORACLE ? ORACLE_LARGE_RESULT_SET_FETCH_SIZE : 20;

    // Table and column names come from the Zone entity metadata, so the query follows the mapping.
    // Only country and zone type are bound as parameters.
    String zoneCode = InternalMethods.asIEntityPropInfoInternal(Zone.CODE_PROP.get()).getColumnName();
    String zoneId = InternalMethods.asIEntityPropInfoInternal(Zone.ID_PROP.get()).getColumnName();
    String table = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(Zone.TYPE.get()).getTableName();
    String country = InternalMethods.asIEntityPropInfoInternal(Zone.COUNTRY_PROP.get()).getColumnName();
    String zoneType = InternalMethods.asIEntityPropInfoInternal(Zone.ZONETYPE_PROP.get()).getColumnName();

    String sql = "SELECT " + zoneCode + ", " + zoneId +
      " FROM " + table +
      " WHERE " + country + " = ? AND " + zoneType + " = ?";
    PreparedSelectByADTValuePairListHandler query = new PreparedSelectByADTValuePairListHandler(sql,
      ImmutableList.of(new ADTValuePair(PLDataTypes.typekey(), _country),
                       new ADTValuePair(PLDataTypes.typekey(), _zoneType)), fetchSize);
    DatabaseDependencies.getDatabaseAccessor().read(new ResultSetHandler() {
      public void readRow(ResultSet rs) throws SQLException {
        // Column 1 is the code and column 2 the ID, in SELECT order. JDBC getLong returns 0 for a
        // SQL NULL.
        result.put(rs.getString(1), rs.getLong(2));
      }
    }, query);

    long end = System.currentTimeMillis();
    PLLoggerCategory.GEODATA.info("Zones cached in " + (end - start) + " milliseconds");

    return result;
  }
}
