/*
 * Checks that the DMV meta-info written at collect time reads back unchanged at analyze time. The
 * test drives DMVMetaInfoSnapshotTaker with a stub callback that returns the constants below, ends
 * the snapshot into an in-memory buffer, reopens those bytes as a zip, and deserializes the
 * META_INFO chunk into a DMVMetaInfo. Its getters are then compared with the same constants. The
 * stub throws from the callback methods the meta-info snapshot is not expected to use, so any such
 * call fails the test.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.PDJsonChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVMetaInfoSnapshotTaker;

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

public class DMVMetaInfoTest extends TestCase {
  private static final ClientType CLIENT_TYPE = ClientType.APP;
  private static final String PRODUCT_CODE = "PX";
  /**
   * A LinkedHashMap keeps insertion order, which the round trip is checked against.
   */
  private static final LinkedHashMap<String, String> VERSION_INFO;
  private static final String DATABASE_NAME = "NAME";
  private static final boolean INCLUDE_STATISTICS = true;
  private static final int NUM_MINUTES = 15;
  private static final long BEGIN_INTERVAL_ID = 12;
  private static final long END_INTERVAL_ID = 34;
  private static final boolean IS_UNICODE_COLUMNS = true;

  /**
   * Ordering of entries matters, since deserialized entry must return identical value.
   */
  static {
    VERSION_INFO = new LinkedHashMap<String, String>();
    VERSION_INFO.put("a", "1");
    VERSION_INFO.put("b", "2");
    VERSION_INFO.put("C", "2");
  }

  public void testSerializeDeserialize() throws IOException, ParseException {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    final PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
    new DMVMetaInfoSnapshotTaker().takeAndSaveSnapshot(new PerfDownloadClientCallbackTestImpl(), collectorSnapshot);
    // endSnapshot is called before the buffer is copied, so the bytes include everything written
    // up to the end of the snapshot.
    collectorSnapshot.endSnapshot();
    baos.close();

    final ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
    final PDSnapshotAnalyzeTime analyzerSnapshot = new PDSnapshotAnalyzeTime(zis);
    // Reads the chunk named META_INFO and maps its JSON back into a DMVMetaInfo with getObject.
    final PDJsonChunkAnalyzeTime chunk = analyzerSnapshot.getChunk("META_INFO");
    final DMVMetaInfo metaInfo;
    metaInfo = chunk.getObject(DMVMetaInfo.class);

    // The stub supplies neither the format version 2 nor the SQL Server type, so these values come
    // from the collect side itself.
    assertEquals(2, metaInfo.getSnapshotFormatVersion());
    assertEquals(DBType.SQL_SERVER, metaInfo.getDatabaseType());
    assertEquals(CLIENT_TYPE, metaInfo.getClientType());
    assertEquals(PRODUCT_CODE, metaInfo.getProductCode());
    assertEquals(VERSION_INFO, metaInfo.getVersionInfo());
    // assertEquals on maps ignores order, so this line is what checks that insertion order
    // survives the round trip.
    assertEquals("a", metaInfo.getVersionInfo().keySet().iterator().next());
    assertEquals(DATABASE_NAME, metaInfo.getDatabaseName());
    assertEquals(INCLUDE_STATISTICS, metaInfo.isIncludeDatabaseStatistics());
    assertEquals(NUM_MINUTES, metaInfo.getNumMinutesForCPUUtilization());
    assertEquals(BEGIN_INTERVAL_ID, metaInfo.getBeginIntervalID());
    assertEquals(END_INTERVAL_ID, metaInfo.getEndIntervalID());
    assertEquals(IS_UNICODE_COLUMNS, metaInfo.isDatabaseConfiguredForUnicodeColumns());
  }

  private static final class PerfDownloadClientCallbackTestImpl extends MicrosoftDMVClientCallback {
    public PerfDownloadClientCallbackTestImpl() {
      // The argument order here differs from the order in which the constants are declared:
      // statistics flag, minutes, Unicode flag, then the two interval IDs.
      super(INCLUDE_STATISTICS, NUM_MINUTES, IS_UNICODE_COLUMNS, BEGIN_INTERVAL_ID, END_INTERVAL_ID);
    }

    @Override
    public InputStream getOldStyleStatisticsDownload(final String topLevelDir) {
      // Throwing makes the test fail if taking the meta-info snapshot ever reaches for the
      // old-style downloads.
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public InputStream getOldStyleTableInfoDownload(final String topLevelDir) {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public InputStream getOldStyleDatabaseParametersInfoDownload(final String topLevelDir) {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public ClientType getClientType() {
      return DMVMetaInfoTest.CLIENT_TYPE;
    }

    @Override
    public String getProductCode() {
      return PRODUCT_CODE;
    }

    @Override
    public LinkedHashMap<String, String> getVersionInfo() {
      return DMVMetaInfoTest.VERSION_INFO;
    }

    @Override
    public String getDatabaseName() {
      return DMVMetaInfoTest.DATABASE_NAME;
    }

    @Override
    public Date getTimeSnapshotTaken() {
      // Both dates are new on each call and are not asserted.
      return new Date();
    }

    @Override
    public Date getDatabaseStartupTime() {
      return new Date();
    }

    @Override
    public DatamodelSnapshot captureDatamodelSnapshot() {
      // The datamodel capture and the query filters below also throw, so the meta-info snapshot
      // must not depend on them.
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public StringBuilder getFilterForExecutedQueriesStatisticsQuery() {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public StringBuilder getFilterForActiveSessionsQuery() {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public StringBuilder getFilterForRestrictingTablesByName(final String tableNameExpr) {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public Map<String,String> getClientVersion() {
      // Returns an empty map; the client version is not among the asserted fields.
      return Collections.emptyMap();
    }
  }
}
