package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;

import java.io.Serializable;

/**
 * Reads the whole query result in one go: the single chunk holds every row, so the query, its
 * sort columns and start rows are used as given. A query that must start past row 0 needs a
 * chunking processor instead.
 */
public class NoChunkingProcessor
    implements ChunkingProcessor, Serializable
{
  private static final NoChunkingProcessor INSTANCE = new NoChunkingProcessor();

  public static NoChunkingProcessor getInstance()
  {
    return INSTANCE;
  }

  /**
   * -1 asks for all rows.
   */
  public int getChunkSize()
  {
    return -1;
  }

  public boolean doesChunking()
  {
    return false;
  }

  public boolean doesSupportStartRowQuery()
  {
    return false;
  }

  /**
   * Every row is in memory once the result is read.
   */
  public boolean doesSupportRandomAccess()
  {
    return true;
  }

  public int getFilteredStartRow(int startRow, Object lastRow)
  {
    return startRow;
  }

  public boolean isRowInChunk(int rowNum)
  {
    return true;
  }

  public Query filterQuery(Query q, Object lastValue)
  {
    return q;
  }

  public OrderByColumn[] processOrderByColumns(Query q, OrderByColumn[] obColumns)
  {
    return obColumns;
  }
}
