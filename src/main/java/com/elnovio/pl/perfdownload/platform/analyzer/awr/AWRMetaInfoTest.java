/*
 * Verifies that the AWR meta-info chunk survives a snapshot round trip. A stub callback supplies
 * fixed settings, AWRMetaInfoSnapshotTaker writes them into a collect snapshot, and the analyze
 * snapshot parses the "META_INFO" JSON chunk back into an AWRMetaInfo. Each value the callback
 * supplies is compared with its read-back getter. The format version and database type are not
 * supplied by the callback, so they are checked against what the taker writes on its own.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.PDJsonChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRMetaInfoSnapshotTaker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import junit.framework.TestCase;

import org.json.simple.parser.ParseException;

public class AWRMetaInfoTest extends TestCase
{
  private static final ClientType CLIENT_TYPE = ClientType.APP;
  private static final String PRODUCT_CODE = "PX";
  /**
   * A LinkedHashMap keeps insertion order, and the test checks that this order survives
   * serialization, not only the entries.
   */
  private static final LinkedHashMap<String,String> VERSION_INFO = new LinkedHashMap<String, String>();
  private static final String DATABASE_NAME = "NAME";
  private static final boolean INCLUDE_STATISTICS = true;
  private static final int BEGIN_SNAP = 15;
  private static final int END_SNAP = 16;
  private static final boolean PROBE_GV_TABLES = true;
  private static final boolean PROBE_SQL_MONITOR = true;
  private static final boolean CAPTURE_PEAKED_BIND_VARIABLES = true;
  public static final String MODULE = "testing";

  static {
    // Key "C" is upper case while the others are lower case, so the map equality check also
    // confirms that key case is kept.
    VERSION_INFO.put("a", "1");
    VERSION_INFO.put("b", "2");
    VERSION_INFO.put("C", "2");
  }

  public void testSerializeDeserialize() throws IOException, ParseException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
    // takeAndSaveSnapshot reads its settings from the callback and writes them into the collect
    // snapshot; endSnapshot follows before the bytes are parsed.
    new AWRMetaInfoSnapshotTaker().takeAndSaveSnapshot(new PerfDownloadClientCallbackTestImpl(), collectorSnapshot);
    collectorSnapshot.endSnapshot();
    baos.close();

    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
    PDSnapshotAnalyzeTime analyzerSnapshot = new PDSnapshotAnalyzeTime(zis);
    AWRMetaInfo metaInfo = ((PDJsonChunkAnalyzeTime) analyzerSnapshot.getChunk("META_INFO")).getObject(AWRMetaInfo.class);

    // Snapshot format version 2 and DBType.ORACLE do not come from the callback, so these lines
    // fix what the taker itself records.
    assertEquals(2, metaInfo.getSnapshotFormatVersion());
    assertEquals(DBType.ORACLE, metaInfo.getDatabaseType());
    assertEquals(CLIENT_TYPE, metaInfo.getClientType());
    assertEquals(PRODUCT_CODE, metaInfo.getProductCode());
    assertEquals(VERSION_INFO, metaInfo.getVersionInfo());
    // Map.equals ignores order, so the first key is checked separately to show that the read-back
    // map still starts with "a".
    assertEquals("a", metaInfo.getVersionInfo().keySet().iterator().next());
    assertEquals(DATABASE_NAME, metaInfo.getDatabaseName());
    assertEquals(INCLUDE_STATISTICS, metaInfo.isIncludeDatabaseStatistics());
    assertEquals(BEGIN_SNAP, metaInfo.getBeginSnapID());
    assertEquals(END_SNAP, metaInfo.getEndSnapID());
    assertEquals(PROBE_GV_TABLES, metaInfo.isProbeGV$Tables());
    assertEquals(PROBE_SQL_MONITOR, metaInfo.isProbeSQLMonitor());
    assertEquals(CAPTURE_PEAKED_BIND_VARIABLES, metaInfo.isCapturePeakedBindVariablesFromAWR());
  }

  /**
   * Stub callback: the constructor passes the flag and snap-ID constants to
   * OracleAWRClientCallback, and the getters return the matching constants, so each assertion
   * compares against the same source value.
   */
  private static final class PerfDownloadClientCallbackTestImpl extends OracleAWRClientCallback
  {
    public PerfDownloadClientCallbackTestImpl()
    {
      super(INCLUDE_STATISTICS, BEGIN_SNAP, END_SNAP, PROBE_GV_TABLES, PROBE_SQL_MONITOR, CAPTURE_PEAKED_BIND_VARIABLES);
    }

    /**
     * Old-style downloads must not be requested while the meta-info snapshot is taken; a call
     * throws and fails the test.
     */
    @Override
    public InputStream getOldStyleStatisticsDownload(String topLevelDir)
    {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public InputStream getOldStyleTableInfoDownload(String topLevelDir)
    {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public InputStream getOldStyleDatabaseParametersInfoDownload(String topLevelDir)
    {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public ClientType getClientType()
    {
      return CLIENT_TYPE;
    }

    @Override
    public String getProductCode()
    {
      return PRODUCT_CODE;
    }

    @Override
    public LinkedHashMap<String, String> getVersionInfo()
    {
      return VERSION_INFO;
    }

    @Override
    public String getDatabaseName()
    {
      return DATABASE_NAME;
    }

    @Override
    public Date getTimeSnapshotTaken()
    {
      // Returns the current time on each call; no assertion reads it, so its value does not affect
      // the outcome.
      return new Date();
    }

    @Override
    public String getModule()
    {
      return MODULE;
    }

    @Override
    public Map<String, String> getClientVersion()
    {
      // Returns an empty client-version map; no assertion checks it.
      return Collections.emptyMap();
    }

    @Override
    public DatamodelSnapshot captureDatamodelSnapshot()
    {
      // Datamodel capture is not part of this path; any call throws IllegalStateException and
      // fails the test.
      throw new IllegalStateException("Should not be called");
    }
  }
}
