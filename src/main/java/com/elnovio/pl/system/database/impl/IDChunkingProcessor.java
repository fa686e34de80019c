/*
 * Pages through a query by entity ID instead of by row offset: each chunk after the first is
 * restricted to IDs greater than the last value of the previous chunk. filterQuery adds that
 * restriction, getFilteredStartRow drops the start row once the restriction is in force, and
 * processOrderByColumns makes sure the results are ordered by ID, which the restriction depends
 * on. Row positions within a chunk are checked against the chunk size given at construction.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Key;

import java.io.Serializable;

public class IDChunkingProcessor
        implements ChunkingProcessor, Serializable
{

  int _chunkSize;

  public IDChunkingProcessor(int aChunkSize)
  {
    _chunkSize = aChunkSize;
  }

  /**
   * Rows are counted from zero within a chunk, so a chunk size of 50 accepts rows 0 to 49 and
   * rejects row 50.
   */
  public boolean isRowInChunk(int rowNum)
  {
    return rowNum < _chunkSize;
  }

  public boolean doesSupportStartRowQuery()
  {
    return true;
  }

  public Query filterQuery(Query q, Object lastChunkValue)
  {

    // A null value marks the first chunk, and the query is returned unchanged.
    if (lastChunkValue != null)
    {
      Key lastID;
      if (lastChunkValue instanceof KeyableBean)
      {
        lastID = ((KeyableBean)lastChunkValue).getID();
      }
      else if (lastChunkValue instanceof Key)
      {
        lastID = (Key)lastChunkValue;
      }
      else if (lastChunkValue instanceof QueryRow)
      {
        // For a query row, the key is read from the column named after the query type's relative
        // name followed by ".ID".
        String primaryKeyColumn = q.getQueryType().getRelativeName() + ".ID";
        lastID = (Key)((QueryRow)lastChunkValue).getColumn(primaryKeyColumn);
      }
      else
      {
        throw new IllegalArgumentException("last chunk value is of incorrect type = " + lastChunkValue.getClass());
      }

      // This restricts the query's primary table object to IDs greater than lastID. It changes q
      // itself, and the same instance is returned.
      q.getPrimaryTableObject().getRestriction().compare(
              InternalMethods.asIEntityTypeInternal(q.getPrimaryTableObject().getPrimaryObjectType()).getIDProperty(), Relop.GT_RELOP, lastID, true);
    }
    return q;
  }

  public boolean doesChunking()
  {
    return true;
  }

  public int getChunkSize()
  {
    return _chunkSize;
  }

  public int getFilteredStartRow(int startRow, Object lastChunkValue)
  {
    // Once the ID restriction applies, the offset is already covered by it, so a start row of 100
    // becomes 0 for every chunk after the first.
    if (lastChunkValue == null)
    {
      return startRow;
    }
    return 0;
  }

  public boolean doesSupportRandomAccess()
  {
    return false;
  }

  public OrderByColumn[] processOrderByColumns(Query q, OrderByColumn[] obColumns)
  {

    // only the ID may be ordered on; it is appended when not already present

    IEntityPropertyInfo primaryKeyId = InternalMethods.asIEntityTypeInternal(q.getReturnType()).getIDProperty();
    boolean found = false;
    if (obColumns == null)
    {
      // A null list is treated as empty, so the result is then a single ID column.
      obColumns = new OrderByColumn[0];
    }


    // Any column other than the ID throws an exception, while repeated ID columns are accepted.
    for (int i = 0; i < obColumns.length; i++)
    {
      OrderByColumn obColumn = obColumns[i];
      if (obColumn.getSortColumn().getQueryableProperty().equals(primaryKeyId))
      {
        found = true;
      }
      else
      {
        throw new IllegalArgumentException("Order by column "+
                obColumn.getSortColumn().getFullPath() +" not allowed with this processor.  Only the ID can be present.");
      }
    }

    OrderByColumn[] retCols = obColumns;

    // The ID column is appended only when it is absent: [ID] is returned as given, and an empty
    // list becomes [ID].
    if (!found)
    {
      retCols = new OrderByColumn[obColumns.length + 1];
      for (int i = 0; i < obColumns.length; i++)
      {
        OrderByColumn obColumn = obColumns[i];
        retCols[i] = obColumn;
      }
      retCols[obColumns.length] = new OrderByColumn(new QueryColumnBeanPath(primaryKeyId), 0);
    }
    return retCols;
  }
}
