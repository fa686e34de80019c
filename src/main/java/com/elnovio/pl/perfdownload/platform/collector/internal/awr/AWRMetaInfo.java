/*
 * Metadata for an AWR snapshot that adds a snap-id range and three probe flags to the base
 * MetaInfo. writeJSONString emits a flat array of strings in a fixed order: twelve scalar fields,
 * then alternating version-info keys and values. fromJSONObject reads that array back in exactly
 * the same order. Any change to the field order must therefore be made in both methods.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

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

public final class AWRMetaInfo extends MetaInfo
{
  /**
   * This expects the element order written by writeJSONString. Fewer than twelve elements throw
   * NoSuchElementException, and a bad number or enum name throws NumberFormatException or
   * IllegalArgumentException.
   */
  public static AWRMetaInfo fromJSONObject( JSONArray json )
  {
    Iterator<String> iterator = json.iterator();
    int snapshotFormatVersion = Integer.parseInt( iterator.next() );
    DBType dbType = DBType.valueOf( iterator.next() );
    String databaseName = iterator.next();
    ClientType clientType = ClientType.valueOf( iterator.next() );
    String productCode = iterator.next();
    long snapshotTime = Long.parseLong( iterator.next() );
    // parseBoolean yields true only for "true" in any letter case, so any other text silently
    // becomes false.
    boolean includeDatabaseStatistics = Boolean.parseBoolean( iterator.next() );
    int beginSnapID = Integer.parseInt( iterator.next() );
    int endSnapID = Integer.parseInt( iterator.next() );
    boolean probeGV$Tables = Boolean.parseBoolean( iterator.next() );
    boolean probeSQLMonitor = Boolean.parseBoolean( iterator.next() );
    boolean capturePeakedBindVariablesFromAWR = Boolean.parseBoolean( iterator.next() );
    // Every element after the twelfth scalar is taken as version info.
    LinkedHashMap<String, String> versionInfo = versionInfoFromJSONObject( iterator );
    AWRMetaInfo awrMetaInfo = new AWRMetaInfo( snapshotFormatVersion, versionInfo, dbType, databaseName, clientType, productCode, snapshotTime,
      includeDatabaseStatistics,
      beginSnapID, endSnapID, probeGV$Tables, probeSQLMonitor, capturePeakedBindVariablesFromAWR );
    assert !iterator.hasNext();
    return awrMetaInfo;
  }

  private static LinkedHashMap<String, String> versionInfoFromJSONObject( Iterator<String> iterator )
  {
    LinkedHashMap<String, String> versionInfo = new LinkedHashMap<String, String>();
    while( iterator.hasNext() )
    {
      // The remaining elements are read as key/value pairs; an odd count throws
      // NoSuchElementException, and a repeated key keeps its last value.
      versionInfo.put( iterator.next(), iterator.next() );
    }
    return versionInfo;
  }

  private final int _beginSnapID;
  private final int _endSnapID;
  private final boolean _probeGV$Tables;
  private final boolean _probeSQLMonitor;
  private final boolean _capturePeakedBindVariablesFromAWR;

  /**
   * The constructor does not validate the snap-id range; AWRMetaInfoSnapshotTaker checks it before
   * construction.
   */
  public AWRMetaInfo( int snapshotFormatVersion,
                      LinkedHashMap<String, String> versionInfo,
                      DBType databaseType,
                      String databaseName,
                      ClientType clientType,
                      String productCode,
                      long snapshotTime,
                      boolean includeDatabaseStatistics,
                      int beginSnapID,
                      int endSnapID,
                      boolean probeGV$Tables,
                      boolean probeSQLMonitor,
                      boolean capturePeakedBindVariablesFromAWR )
  {
    super( snapshotFormatVersion, versionInfo, databaseType, databaseName, clientType, productCode, snapshotTime, includeDatabaseStatistics );
    _beginSnapID = beginSnapID;
    _endSnapID = endSnapID;
    _probeGV$Tables = probeGV$Tables;
    _probeSQLMonitor = probeSQLMonitor;
    _capturePeakedBindVariablesFromAWR = capturePeakedBindVariablesFromAWR;
  }

  public int getBeginSnapID()
  {
    return _beginSnapID;
  }

  public int getEndSnapID()
  {
    return _endSnapID;
  }

  public boolean isProbeGV$Tables()
  {
    return _probeGV$Tables;
  }

  public boolean isProbeSQLMonitor()
  {
    return _probeSQLMonitor;
  }

  public boolean isCapturePeakedBindVariablesFromAWR()
  {
    return _capturePeakedBindVariablesFromAWR;
  }

  /**
   * Zero-based, begin snap id is element 7 and end snap id is element 8. For example, snap ids 100
   * and 120 are written as "100" and "120" at those positions.
   */
  @Override
  public void writeJSONString( Writer out ) throws IOException
  {
    List<Object> list = new ArrayList<Object>();
    // Every value is written as a string so that the reader can walk the array with an
    // Iterator<String> and parse each one.
    list.add( Integer.toString( getSnapshotFormatVersion() ) );
    list.add( getDatabaseType().toString() );
    list.add( getDatabaseName() );
    list.add( getClientType().toString() );
    list.add( getProductCode() );
    list.add( Long.toString( getSnapshotTime() ) );
    list.add( Boolean.toString( isIncludeDatabaseStatistics() ) );
    list.add( Integer.toString( getBeginSnapID() ) );
    list.add( Integer.toString( getEndSnapID() ) );
    list.add( Boolean.toString( isProbeGV$Tables() ) );
    list.add( Boolean.toString( isProbeSQLMonitor() ) );
    list.add( Boolean.toString( isCapturePeakedBindVariablesFromAWR() ) );
    // Version info must come last, because fromJSONObject treats everything after the twelfth
    // element as key/value pairs.
    for( Map.Entry<String, String> entry : getVersionInfo().entrySet() )
    {
      list.add( entry.getKey() );
      list.add( entry.getValue() );
    }
    JSONValue.writeJSONString( list, out );
  }
}
