/*
 * Provides a table, its statistics wrapper, and a way to add histograms, for building Oracle
 * statistics reports.
 */
package com.elnovio.pl.system.database.support.orastatsreport;

import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;

import gw.api.database.Histogram;
import gw.api.database.WebDBTable;

public interface IOracleStatisticsReportTableBuilder
{

  WebDBTable getTable();

  DBStatisticsTableWrapper getDBStatisticsTableWrapper();

  void addHistogram( Histogram histogram );
}
