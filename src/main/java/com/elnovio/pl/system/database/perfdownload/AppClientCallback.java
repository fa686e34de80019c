/*
 * Supplies shared default implementations for an interface that joins the DB perf info and runtime
 * environment download callbacks, so implementing classes only add database-specific parts. Most
 * defaults forward to application-wide helpers: the version class, the old-style collector
 * utilities, the datamodel snapshot taker and the perf report logger. getVersionInfo builds an
 * ordered map from the version properties, the database product version and the schema version
 * read from the database.
 */
package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.server.Version;

import gw.api.system.PLLoggerCategory;
import gw.api.tools.RuntimeEnvironmentInfoPageHelper;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * App specific defaults for the DBPerfInfoDownloadClientCallback and RuntimeEnvironmentInfoDownloadClientCallback interfaces.
 */
interface AppClientCallback extends DBPerfInfoDownloadClientCallback, RuntimeEnvironmentInfoDownloadClientCallback {
  default ClientType getClientType() {
    return ClientType.APP;
  }

  default String getProductCode() {
    return Version.getAppCode();
  }

  /**
   * Uses a LinkedHashMap so entries keep insertion order: the version properties first, then the
   * database product version, then the five schema version entries.
   */
  default LinkedHashMap<String, String> getVersionInfo() {
    LinkedHashMap<String, String> versionInfo = new LinkedHashMap<>();
    for (Object key : Version.getPropertyKeys()) {
      // Each key is cast to String and each value is turned into text with toString, so every
      // property value must be non-null.
      versionInfo.put((String)key, Version.getPropertyValue((String)key).toString());
    }

    // The pooled connection is closed by try-with-resources. If getting it or its metadata throws
    // SQLException, the database product version entry is left out and the method carries on with
    // the schema entries.
    try (Connection connection = DatabaseDependencies.getDatabase().getConnectionPool().getConnection()) {
      DatabaseMetaData dbMetaData = connection.getMetaData();
      String databaseProductVersion = dbMetaData.getDatabaseProductVersion();
      versionInfo.put("Database product version", databaseProductVersion);
    }
    catch (SQLException e) {
      // ignore
    }

    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
    Integer platformMajorVersion = schemaVersion.getPlatformMajorVersion();
    // The platform major version may be null, and is then stored as an empty string; the other
    // four schema values are converted with toString directly.
    versionInfo.put("Platform Major Version", platformMajorVersion == null ? "" : platformMajorVersion.toString());
    versionInfo.put("Platform Minor Version", schemaVersion.getPlatformMinorVersion().toString());
    versionInfo.put("Application Major Version", schemaVersion.getApplicationMajorVersion().toString());
    versionInfo.put("Application Minor Version", schemaVersion.getApplicationMinorVersion().toString());
    versionInfo.put("Extensions Version", schemaVersion.getExtensionsVersion().toString());
    return versionInfo;
  }

  default InputStream getOldStyleStatisticsDownload(String topLevelDir) {
    return OldStyleStatisticsCollectorUtil.generate(topLevelDir);
  }

  default InputStream getOldStyleTableInfoDownload(String topLevelDir) {
    return OldStyleTableInfoCollectorUtil.generate(topLevelDir);
  }

  default InputStream getOldStyleDatabaseParametersInfoDownload(String topLevelDir) {
    return OldStyleDatabaseParametersInfoCollectorUtil.generate(topLevelDir);
  }

  default DatamodelSnapshot captureDatamodelSnapshot() {
    return AppDatamodelSnapshotTaker.captureDatamodelSnapshot();
  }

  default Map<String, String> getClientVersion() {
    return RuntimeEnvironmentInfoPageHelper.getClientVersion();
  }

  default Logger getLogger() {
    return PLLoggerCategory.SERVER_DATABASE_PERF_REPORT;
  }

}
