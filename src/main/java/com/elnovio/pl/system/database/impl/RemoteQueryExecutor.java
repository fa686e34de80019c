package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

/**
 * Runs a query somewhere other than the database and hands back its results one page at a time,
 * for a DelegatingQueryProcessor. Each page starts at startRow, holds at most numResultsToReturn
 * results and is sorted by orderByColumns.
 */
public interface RemoteQueryExecutor {

  Bean[] getBeans(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns);

  QueryRow[] getQueryRows(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns, QueryColumnBeanPath[] selectColumns);

  Key[] getIds(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns);

  /**
   * The total number of results the query finds, over all pages.
   */
  int getNumResults();
}
