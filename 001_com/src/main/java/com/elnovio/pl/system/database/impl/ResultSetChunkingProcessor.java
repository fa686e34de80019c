/*
 * Pages results purely by row position: the start row and the query pass through unchanged, and a
 * row belongs to the current chunk while its index is below the fixed chunk size. Sort columns are
 * extended with the entity's id, so rows with equal sort values still come back in a fixed order.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;

import gw.entity.IEntityPropertyInfo;

import java.io.Serializable;

public class ResultSetChunkingProcessor
    implements ChunkingProcessor, Serializable
{
  public ResultSetChunkingProcessor(int chunkSize)
  {
    _chunkSize = chunkSize;
  }

  public int getChunkSize()
  {
    return _chunkSize;
  }

  public int getFilteredStartRow(int startRow, Object lastChunkValue)
  {
    return startRow;
  }

  /**
   * With a chunk size of 50, rows 0 through 49 are in the chunk and row 50 is not.
   */
  public boolean isRowInChunk(int rowNum)
  {
    return rowNum < _chunkSize;
  }

  public boolean doesSupportStartRowQuery()
  {
    return true;
  }

  public boolean doesSupportRandomAccess()
  {
    return true;
  }

  public Query filterQuery(Query query, Object lastChunkValue)
  {
    return query;
  }

  public boolean doesChunking()
  {
    return true;
  }

  public OrderByColumn[] processOrderByColumns(Query q, OrderByColumn[] obColumns)
  {
    final IEntityPropertyInfo primaryKeyId = q.getReturnType().getIDProperty();
    // A null array is treated as empty, so with no sort columns a keyable query ends up sorted by
    // id alone.
    if (obColumns == null)
    {
      obColumns = new OrderByColumn[0];
    }

    // Make sure the id property is among the sort columns.
    boolean found = false;
    for (OrderByColumn obColumn : obColumns)
    {
      if (obColumn.getSortColumn().getLeafProperty().equals(primaryKeyId))
      {
        found = true;
        break;
      }
    }

    OrderByColumn[] retCols = obColumns;
    // The id is appended only when it is not already a sort column and the query type is keyable;
    // otherwise the caller's array is returned as is.
    if (!found && q.getQueryType().isKeyable())
    {
      retCols = new OrderByColumn[obColumns.length + 1];
      for (int i = 0; i < obColumns.length; i++)
      {
        OrderByColumn obColumn = obColumns[i];
        retCols[i] = obColumn;
      }

      // Direction 0 is rendered as ASC by SelectColumn.appendOrderBySQL, so sorting by [name]
      // becomes [name, id ASC].
      retCols[obColumns.length] = new OrderByColumn(new QueryColumnBeanPath(primaryKeyId), 0);
    }
    return retCols;
  }

  int _chunkSize;
}
