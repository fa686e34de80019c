/*
 * Holds the snapshot-level facts: format version, database type and name, client type, product
 * code, capture time in epoch milliseconds and the statistics flag. It is serialised as JSON, so
 * subclasses must provide writeJSONString, inherited from JSONStreamAware. MetaInfoSnapshotTaker
 * writes the result as the META_INFO chunk.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.simple.JSONStreamAware;

/**
 * Top-level information captured about the environment for a snapshot.
 */
public abstract class MetaInfo implements JSONStreamAware, IReiffiableJSONObject {
  private final int _snapshotFormatVersion;
  private final DBType _databaseType;
  private final LinkedHashMap<String, String> _versionInfo;
  private final String _databaseName;
  private final ClientType _clientType;
  private final String _productCode;
  private final long _snapshotTime;
  private final boolean _includeDatabaseStatistics;

  /**
   * Only database type, name and client type are asserted non-null, and only when assertions are
   * enabled; versionInfo and productCode may be null.
   */
  public MetaInfo(int snapshotFormatVersion, LinkedHashMap<String, String> versionInfo, DBType databaseType,
                  String databaseName, ClientType clientType, String productCode, long snapshotTime,
                  boolean includeDatabaseStatistics) {
    _includeDatabaseStatistics = includeDatabaseStatistics;
    assert databaseType != null;
    assert databaseName != null;
    assert clientType != null;
    _snapshotFormatVersion = snapshotFormatVersion;
    _versionInfo = versionInfo;
    _databaseType = databaseType;
    _databaseName = databaseName;
    _clientType = clientType;
    _productCode = productCode;
    _snapshotTime = snapshotTime;
  }

  public int getSnapshotFormatVersion() {
    return _snapshotFormatVersion;
  }

  public LinkedHashMap<String, String> getVersionInfo() {
    return _versionInfo;
  }

  public DBType getDatabaseType() {
    return _databaseType;
  }

  public String getDatabaseName() {
    return _databaseName;
  }

  public ClientType getClientType() {
    return _clientType;
  }

  public String getProductCode() {
    return _productCode;
  }

  public long getSnapshotTime() {
    return _snapshotTime;
  }

  /**
   * Renders the epoch-millisecond time as MM/dd/yy HH:mm:ss in the JVM's default time zone, with a
   * two-digit year. Creating a formatter per call means no SimpleDateFormat, which is not
   * thread-safe, is shared.
   */
  public String getFormattedSnapshotTime() {
    return new SimpleDateFormat(MetaInfoSnapshotTaker.DATE_FORMAT).format(new Date(getSnapshotTime()));
  }

  public boolean isIncludeDatabaseStatistics() {
    return _includeDatabaseStatistics;
  }
}
