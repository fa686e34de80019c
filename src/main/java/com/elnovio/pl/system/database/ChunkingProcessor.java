package com.elnovio.pl.system.database;

/**
 * Decides how a query result is read from the database in chunks of rows: how large a chunk is,
 * how the query is narrowed to start after the last row read, and which rows belong to a chunk.
 */
public interface ChunkingProcessor {

  public int getChunkSize();

  /**
   * Whether the result is read in chunks at all.
   */
  public boolean doesChunking();

  /**
   * Whether a query can be started at a given row number.
   */
  public boolean doesSupportStartRowQuery();

  public boolean doesSupportRandomAccess();

  /**
   * The row to start the next query at, given the start row asked for and the last row read.
   */
  public int getFilteredStartRow(int startRow, Object lastRow);

  public boolean isRowInChunk(int rowNum);

  /**
   * The query narrowed to the rows after the last value read.
   */
  public Query filterQuery(Query q, Object lastValue);

  /**
   * The order-by columns the query needs for chunking to work, based on the ones given.
   */
  public OrderByColumn[] processOrderByColumns(Query q, OrderByColumn[] obColumns);
}
