/*
 * Snapshot meta data for PostgreSQL perf downloads, carrying one extra flag that records whether
 * pg_stat_statements is installed. writeJSONString flattens all fields into a JSON array of
 * strings in a fixed order, then appends version info as alternating key and value entries.
 * fromJSONObject reads that array back by position. The two methods must keep the same field
 * order, because adding a field to one and not the other shifts every later value and breaks
 * parsing.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfo;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

/**
 * Meta data written to the perf download zip file into a file called "snapshot". With the added boolean about
 * the pg_stat_statements extension, we need to override writeJSONString() and fromJSONObject().
 */
public class PostgreSQLMetaInfo extends MetaInfo {

  private final boolean _isPgStatStatementsExtensionsInstalled;

  public static PostgreSQLMetaInfo fromJSONObject(JSONArray json) {
    // Every element is read as a String, which matches writeJSONString storing numbers and
    // booleans in their string forms.
    Iterator<String> iterator = json.iterator();

    int snapshotFormatVersion = Integer.parseInt(iterator.next());
    DBType dbType = DBType.valueOf(iterator.next());
    String databaseName = iterator.next();

    ClientType clientType = ClientType.valueOf(iterator.next());
    String productCode = iterator.next();
    long snapshotTime = Long.parseLong(iterator.next());
    boolean includeDatabaseStatistics = Boolean.parseBoolean(iterator.next());
    // Boolean.parseBoolean returns false for anything other than "true" in any letter case,
    // including null.
    boolean isPgStatStatementsExtensionsInstalled = Boolean.parseBoolean(iterator.next());

    // All elements left after the eight fixed fields are version info pairs.
    LinkedHashMap<String, String> versionInfo = versionInfoFromJSONObject(iterator);

    assert !iterator.hasNext();

    return new PostgreSQLMetaInfo(
        snapshotFormatVersion,
        versionInfo,
        dbType,
        databaseName,
        clientType,
        productCode,
        snapshotTime,
        includeDatabaseStatistics,
        isPgStatStatementsExtensionsInstalled
    );
  }

  private static LinkedHashMap<String, String> versionInfoFromJSONObject(Iterator<String> iterator) {
    LinkedHashMap<String, String> versionInfo = new LinkedHashMap<>();

    while (iterator.hasNext()) {
      // Consumes two elements per entry, so "a","1","b","2" gives {a=1, b=2} in that order; an odd
      // leftover element makes the second next() throw NoSuchElementException.
      versionInfo.put(iterator.next(), iterator.next());
    }

    return versionInfo;
  }

  PostgreSQLMetaInfo(
      int snapshotFormatVersion,
      LinkedHashMap<String, String> versionInfo,
      DBType databaseType,
      String databaseName,
      ClientType clientType,
      String productCode,
      long snapshotTime,
      boolean includeDatabaseStatistics,
      boolean isPgStatStatementsExtensionsInstalled) {
    super(snapshotFormatVersion,
        versionInfo,
        databaseType,
        databaseName,
        clientType,
        productCode,
        snapshotTime,
        includeDatabaseStatistics);
    _isPgStatStatementsExtensionsInstalled = isPgStatStatementsExtensionsInstalled;
  }

  public boolean isPgStatStatementsExtensionsInstalled() {
    return _isPgStatStatementsExtensionsInstalled;
  }

  @Override
  public void writeJSONString(Writer out) throws IOException {

    List<Object> list = new ArrayList<>();
    list.add(Integer.toString(getSnapshotFormatVersion()));
    list.add(getDatabaseType().toString());
    list.add(getDatabaseName());
    list.add(getClientType().toString());
    list.add(getProductCode());
    list.add(Long.toString(getSnapshotTime()));
    list.add(Boolean.toString(isIncludeDatabaseStatistics()));
    list.add(Boolean.toString(_isPgStatStatementsExtensionsInstalled));

    // The pairs go last, after the eight fixed fields, because versionInfoFromJSONObject treats
    // everything after those fields as key and value entries.
    for (Map.Entry<String, String> entry : getVersionInfo().entrySet()) {
      list.add(entry.getKey());
      list.add(entry.getValue());
    }

    JSONValue.writeJSONString(list, out);
  }
}
