/*
 * Round-trips the PostgreSQL meta-info snapshot: PostgreSQLMetaInfoSnapshotTaker writes it through
 * a collect-time snapshot into memory, then the bytes are read back as a zip by the analyze-time
 * snapshot and the META_INFO chunk is decoded into PostgreSQLMetaInfo. A stub callback supplies
 * fixed client type, product code, version map and database name, and the test expects each of
 * them unchanged after decoding.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.analyzer.PDJsonChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PostgreSQLMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PostgreSQLMetaInfoSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoClientCallback;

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

public class PostgreSQLMetaInfoTest extends TestCase {
  private static final ClientType CLIENT_TYPE = ClientType.APP;
  private static final String PRODUCT_CODE = "PX";
  /**
   * Keys a, b, C are inserted in that order and two share the value 2; the test checks both map
   * equality and that iteration still starts at a, so insertion order must survive serialization.
   */
  private static final LinkedHashMap<String, String> VERSION_INFO = new LinkedHashMap<>();

  static {
    VERSION_INFO.put("a", "1");
    VERSION_INFO.put("b", "2");
    VERSION_INFO.put("C", "2");
  }

  private static final String DATABASE_NAME = "NAME";
  private static final boolean INCLUDE_STATISTICS = true;

  public void testSerializeDeserialize() throws IOException, ParseException {
    // save snapshot
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
    // The taker reads its values from the stub callback below; any stub method that throws makes
    // this call fail if the taker uses it.
    new PostgreSQLMetaInfoSnapshotTaker().takeAndSaveSnapshot(new PerfDownloadClientCallbackTestImpl(), collectorSnapshot);
    // endSnapshot runs before the buffer is copied, so the copy holds whatever the snapshot writes
    // when it ends.
    collectorSnapshot.endSnapshot();
    baos.close();

    // load them again
    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
    PDSnapshotAnalyzeTime analyzerSnapshot = new PDSnapshotAnalyzeTime(zis);
    // The chunk is looked up by the name META_INFO, typed through the explicit type argument as a
    // JSON chunk, then mapped onto PostgreSQLMetaInfo.
    PostgreSQLMetaInfo metaInfo = analyzerSnapshot.<PDJsonChunkAnalyzeTime>getChunk("META_INFO").getObject(PostgreSQLMetaInfo.class);

    // Check
    assertEquals(2, metaInfo.getSnapshotFormatVersion());
    // Neither this value nor the format version 2 checked above is returned by the callback, so
    // both come from the writing side.
    assertEquals(DBType.POSTGRESQL, metaInfo.getDatabaseType());
    assertEquals(CLIENT_TYPE, metaInfo.getClientType());
    assertEquals(PRODUCT_CODE, metaInfo.getProductCode());
    assertEquals(VERSION_INFO, metaInfo.getVersionInfo());
    assertEquals("a", metaInfo.getVersionInfo().keySet().iterator().next());
    assertEquals(DATABASE_NAME, metaInfo.getDatabaseName());
    // No override in the stub returns INCLUDE_STATISTICS, so this value reaches the meta info by
    // some route other than the getters below.
    assertEquals(INCLUDE_STATISTICS, metaInfo.isIncludeDatabaseStatistics());
  }

  /**
   * Stub callback: methods the meta-info snapshot should not need throw IllegalStateException, the
   * others return the test constants.
   */
  private static final class PerfDownloadClientCallbackTestImpl extends PostgreSQLPerfInfoClientCallback {
    public PerfDownloadClientCallbackTestImpl() {
      super(true, false, null);
    }

    @Override
    public InputStream getOldStyleStatisticsDownload(String topLevelDir) {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public InputStream getOldStyleTableInfoDownload(String topLevelDir) {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public InputStream getOldStyleDatabaseParametersInfoDownload(String topLevelDir) {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public ClientType getClientType() {
      return CLIENT_TYPE;
    }

    @Override
    public String getProductCode() {
      return PRODUCT_CODE;
    }

    @Override
    public LinkedHashMap<String, String> getVersionInfo() {
      return VERSION_INFO;
    }

    @Override
    public String getDatabaseName() {
      return DATABASE_NAME;
    }

    @Override
    public Date getTimeSnapshotTaken() {
      // A new Date on each call; no assertion reads the snapshot time, so its value does not
      // affect the round-trip check.
      return new Date();
    }

    @Override
    public DatamodelSnapshot captureDatamodelSnapshot() {
      throw new IllegalStateException("Should not be called");
    }

    @Override
    public Map<String, String> getClientVersion() {
      return Collections.emptyMap();
    }

    @Override
    public boolean isPgStatStatementsExtensionInstalled() {
      // Reports pg_stat_statements as installed; no assertion reads this value directly.
      return true;
    }
  }
}
