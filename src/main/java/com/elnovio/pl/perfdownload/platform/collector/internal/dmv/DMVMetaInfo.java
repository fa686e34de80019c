package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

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
 * MetaInfo created for every DMV based snapshot
 */
public final class DMVMetaInfo extends MetaInfo {
  /**
   * Database startup time, formatted as a string
   */
  private final String _serverStartupTime;
  private final int _numMinutesForCPUUtilization;

  private final long _beginIntervalID;
  private final long _endIntervalID;

  private final boolean _isDatabaseConfiguredForUnicodeColumns;

  /**
   * Reads the flat string array written by writeJSONString, by position. A shorter array throws
   * NoSuchElementException, and a malformed number throws NumberFormatException.
   */
  public static DMVMetaInfo fromJSONObject(JSONArray json) {
    Iterator<String> iterator = json.iterator();

    // Read fields one by one. Important: we must not reorder these fields when writing them in writeJSONString! The
    // format is needed to support writing snapshots that may be consumed by previous versions of the software:
    //   NEVER remove a field from this parsing method, and
    //   NEVER add a new Field, except conditionally like we do in the 'true'==next code below.

    int snapshotFormatVersion = Integer.parseInt(iterator.next());
    // valueOf throws IllegalArgumentException for any name the enum does not define.
    DBType dbType = DBType.valueOf(iterator.next());
    String databaseName = iterator.next();
    ClientType clientType = ClientType.valueOf(iterator.next());
    String productCode = iterator.next();
    long snapshotTime = Long.parseLong(iterator.next());
    String serverStartupTime = iterator.next();
    boolean includeDatabaseStatistics = Boolean.parseBoolean(iterator.next());
    int numMinutesForCPUUtilization = Integer.parseInt(iterator.next());
    boolean isDatabaseConfiguredForUnicodeColumns = Boolean.parseBoolean(iterator.next());

    // A "true" marker means the interval IDs follow; otherwise the version info starts here
    String next = iterator.next();
    // Older snapshots have no marker, so this token is then the first version-info key. For that
    // reason a version-info key must never be the string "true".
    boolean supportsQueryStore = next.equals("true");
    DMVMetaInfo dmvMetaInfo;
    if (supportsQueryStore) {
      long beginIntervalID = Long.parseLong(iterator.next());
      long endIntervalID = Long.parseLong(iterator.next());
      LinkedHashMap<String, String> versionInfo = versionInfoFromJSONObject(iterator);

      dmvMetaInfo = new DMVMetaInfo(snapshotFormatVersion, versionInfo, dbType, databaseName, clientType, productCode,
            snapshotTime, serverStartupTime, includeDatabaseStatistics, numMinutesForCPUUtilization, beginIntervalID,
            endIntervalID, isDatabaseConfiguredForUnicodeColumns);
    } else {
      // The token already taken from the iterator is used as the first key.
      LinkedHashMap<String, String> versionInfo = versionInfoFromJSONObject(next, iterator);

      dmvMetaInfo = new DMVMetaInfo(snapshotFormatVersion, versionInfo, dbType, databaseName, clientType, productCode,
            snapshotTime, serverStartupTime, includeDatabaseStatistics, numMinutesForCPUUtilization,
            isDatabaseConfiguredForUnicodeColumns);
    }
    // This check runs only when assertions are enabled. Without them, extra tokens cannot be left
    // over anyway, because version info consumes the rest of the array.
    assert !iterator.hasNext();
    return dmvMetaInfo;
  }

  /**
   * Consumes the remaining tokens as key/value pairs. An odd count throws NoSuchElementException,
   * and a repeated key keeps its last value. LinkedHashMap keeps the written order.
   */
  private static LinkedHashMap<String, String> versionInfoFromJSONObject(Iterator<String> iterator) {
    LinkedHashMap<String, String> versionInfo = new LinkedHashMap<String, String>();
    while (iterator.hasNext()) {
      versionInfo.put(iterator.next(), iterator.next());
    }
    return versionInfo;
  }
  private static LinkedHashMap<String, String> versionInfoFromJSONObject(String prev, Iterator<String> iterator) {
    LinkedHashMap<String, String> versionInfo = new LinkedHashMap<String, String>();
    versionInfo.put(prev, iterator.next());

    while (iterator.hasNext()) {
      versionInfo.put(iterator.next(), iterator.next());
    }
    return versionInfo;
  }

  /**
   * Used only for snapshots written without the marker.
   */
  private DMVMetaInfo(int snapshotFormatVersion, LinkedHashMap<String, String> versionInfo, DBType databaseType,
                      String databaseName, ClientType clientType, String productCode, long snapshotTime,
                      String serverStartupTime, boolean includeDatabaseStatistics, int numMinutesForCPUUtilization,
                      boolean isDatabaseConfiguredForUnicodeColumns) {
    // Placeholder interval IDs (begin less than end) for snapshots without QueryStore data
    this(snapshotFormatVersion, versionInfo, databaseType, databaseName, clientType, productCode, snapshotTime,
          serverStartupTime, includeDatabaseStatistics, numMinutesForCPUUtilization, -2, -1,
          isDatabaseConfiguredForUnicodeColumns);
  }

  public DMVMetaInfo(int snapshotFormatVersion, LinkedHashMap<String, String> versionInfo, DBType databaseType,
                     String databaseName, ClientType clientType, String productCode, long snapshotTime,
                     String serverStartupTime, boolean includeDatabaseStatistics, int numMinutesForCPUUtilization,
                     long beginIntervalID, long endIntervalID, boolean isDatabaseConfiguredForUnicodeColumns) {
    super(snapshotFormatVersion, versionInfo, databaseType, databaseName, clientType, productCode, snapshotTime,
          includeDatabaseStatistics);
    _serverStartupTime = serverStartupTime;
    _numMinutesForCPUUtilization = numMinutesForCPUUtilization;
    _isDatabaseConfiguredForUnicodeColumns = isDatabaseConfiguredForUnicodeColumns;

    // Either: beginIntervalID=-2 & endIntervalID=-1, or the more general beginIntervalID<=endIntervalID
    assert beginIntervalID <= endIntervalID;
    _beginIntervalID = beginIntervalID;
    _endIntervalID = endIntervalID;
  }

  public String getServerStartupTime() {
    return _serverStartupTime;
  }

  public int getNumMinutesForCPUUtilization() {
    return _numMinutesForCPUUtilization;
  }

  public long getBeginIntervalID() {
    return _beginIntervalID;
  }

  public long getEndIntervalID() {
    return _endIntervalID;
  }

  public boolean isDatabaseConfiguredForUnicodeColumns() {return _isDatabaseConfiguredForUnicodeColumns;}

  /**
   * Write values as JSONArray
   *
   * @param out the destination to write to
   * @throws IOException
   */
  @Override
  public void writeJSONString(Writer out) throws IOException {
    // !!! Warning: try to never modify the following fields, or else it will break compatibility with all previous
    // versions of the product!!!
    List<Object> list = new ArrayList<Object>();
    // The position of every entry must match the reading order in fromJSONObject.
    list.add(Integer.toString(getSnapshotFormatVersion()));
    list.add(getDatabaseType().toString());
    list.add(getDatabaseName());
    list.add(getClientType().toString());
    list.add(getProductCode());
    list.add(Long.toString(getSnapshotTime()));
    list.add(getServerStartupTime());
    list.add(Boolean.toString(isIncludeDatabaseStatistics()));
    list.add(Integer.toString(getNumMinutesForCPUUtilization()));
    list.add(Boolean.toString(isDatabaseConfiguredForUnicodeColumns()));
    // The 'true' marker tells the reader that the interval IDs follow. Without QueryStore they are '-2' and '-1'.
    list.add("true");
    // Every value is written as a string, because fromJSONObject reads the array through an
    // Iterator<String>.
    list.add(Long.toString(getBeginIntervalID()));
    list.add(Long.toString(getEndIntervalID()));

    // always add version info last
    for (Map.Entry<String, String> entry : getVersionInfo().entrySet()) {
      list.add(entry.getKey());
      list.add(entry.getValue());
    }

    // Version info goes last because the reader takes all remaining tokens as pairs.
    JSONValue.writeJSONString(list, out);
  }
}
