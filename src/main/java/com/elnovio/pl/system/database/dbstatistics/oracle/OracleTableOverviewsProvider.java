package com.elnovio.pl.system.database.dbstatistics.oracle;

import java.util.Collection;
import java.util.Date;

/**
 * Source of the table overviews shown and saved by OracleTableStatsPreferencesPagePrinter.
 */
public interface OracleTableOverviewsProvider {
  Date getActualCaptureTime();

  Collection<OracleTableOverview> getTableOverviews();

  String getOtherPreferences(String tableName);
}
