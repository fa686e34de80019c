/*
 * Collectors use this to ask the client for the product, version details, database type, options,
 * old-style download streams, database name and a datamodel snapshot, and for a logger.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface DBPerfInfoDownloadClientCallback extends InfoDownloadClientCallback {
  String DATABASE_PRODUCT_VERSION_KEY = "Database product version";

  String getProductCode();

  LinkedHashMap<String, String> getVersionInfo();

  DBType getDatabaseType();

  boolean isIncludeDatabaseStatistics();

  InputStream getOldStyleStatisticsDownload(String downloadName);

  InputStream getOldStyleTableInfoDownload(String downloadName);

  InputStream getOldStyleDatabaseParametersInfoDownload(String downloadName);

  String getDatabaseName();

  DatamodelSnapshot captureDatamodelSnapshot();

  /**
   * The default logger is named after the implementing class, not this interface.
   */
  default Logger getLogger() {
    return LoggerFactory.getLogger(getClass());
  }

  /**
   * WriteToChunkPDQueryResultSetHandler reads this to choose how SQL Server CONTEXT_INFO bytes
   * become text.
   */
  default boolean isDatabaseConfiguredForUnicodeColumns() { return false;}
}
