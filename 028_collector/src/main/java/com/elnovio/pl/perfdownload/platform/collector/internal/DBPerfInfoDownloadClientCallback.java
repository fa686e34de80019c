/*
 * Supplies collectors with the database facts recorded in a snapshot (product code, version map,
 * type, name, statistics flag), plus streams of older-format downloads for a given query and a
 * data-model capture.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;

import java.io.InputStream;
import java.util.LinkedHashMap;

public interface DBPerfInfoDownloadClientCallback extends InfoDownloadClientCallback {
  String getProductCode();

  LinkedHashMap<String, String> getVersionInfo();

  DBType getDatabaseType();

  boolean isIncludeDatabaseStatistics();

  InputStream getOldStyleStatisticsDownload(String query);

  InputStream getOldStyleTableInfoDownload(String query);

  InputStream getOldStyleDatabaseParametersInfoDownload(String query);

  String getDatabaseName();

  DatamodelSnapshot captureDatamodelSnapshot();
}
