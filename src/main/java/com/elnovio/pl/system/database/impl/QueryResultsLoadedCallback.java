package com.elnovio.pl.system.database.impl;

import java.util.List;

/**
 * Told each time a query result reads a chunk of rows from the database; empty chunks are not
 * reported.
 */
public interface QueryResultsLoadedCallback
{
  void chunkLoaded(List<?> chunk);
}
