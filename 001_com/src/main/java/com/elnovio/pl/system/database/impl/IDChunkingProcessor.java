/*
 * Pages through a query in chunks keyed by entity ID. Each later chunk is restricted to IDs
 * greater than the last ID seen and ordered by ID. The filter therefore resumes where the previous
 * chunk ended instead of relying on row offsets.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;

import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;

import java.io.Serializable;

/**
 * Chunking processor for ID's.
 */
public class IDChunkingProcessor implements ChunkingProcessor, Serializable {
  /**
   * Maximum number of rows per chunk.
   */
  int _chunkSize;

  public IDChunkingProcessor(int chunkSize) {
    _chunkSize = chunkSize;
  }

  public boolean isRowInChunk(int rowNum) {
    // Rows are numbered from zero, so a chunk size of 100 accepts rows 0 to 99.
    return rowNum < _chunkSize;
  }

  public boolean doesSupportStartRowQuery() {
    return true;
  }

  public Query filterQuery(Query query, Object lastChunkValue) {
    // A null last value means the first chunk, and the query is returned unfiltered.
    if (lastChunkValue != null) {
      Key id;
      if (lastChunkValue instanceof KeyableBean) {
        id = ((KeyableBean) lastChunkValue).getId();
      } else if (lastChunkValue instanceof Key) {
        id = (Key) lastChunkValue;
      } else if(lastChunkValue instanceof QueryRow) {
        // For a QueryRow the ID is read from the column named after the query type's relative name
        // plus ".ID".
        String primaryKeyColumn = query.getQueryType().getRelativeName() + ".ID";
        id = (Key) ((QueryRow)lastChunkValue).getColumn(primaryKeyColumn);
      } else {
        throw new IllegalArgumentException("last chunk value is of incorrect type = " + lastChunkValue.getClass());
      }
        // Adds an ID-greater-than restriction to the query's own primary table object, so the
        // passed query is changed in place and also returned.
        query.getPrimaryTableObject().getRestriction().compare(
        query.getPrimaryTableObject().getPrimaryObjectType().getIDProperty(), Relop.GT_RELOP, id, true);
    }
    return query;
  }

  public boolean doesChunking() {
    return true;
  }

  public int getChunkSize() {
    return _chunkSize;
  }

  public int getFilteredStartRow(int startRow, Object lastChunkValue) {
    if (lastChunkValue == null) {
      return startRow;
    } else {
      // Once the ID filter skips earlier rows, each later chunk starts at row 0; only the first
      // chunk honours the caller's start row.
      return 0;
    }
  }

  public OrderByColumn[] processOrderByColumns(Query q, OrderByColumn[] obColumns) {
    IEntityPropertyInfo primaryKeyId = q.getReturnType().getIDProperty();
    boolean found = false;
    // Null order-by input is treated as empty, so the result is then a single ID column.
    if (obColumns == null) {
      obColumns = new OrderByColumn[0];
    }
    for (int i = 0; i < obColumns.length; i++) {
      OrderByColumn obColumn = obColumns[i];
      // Any order-by column other than the ID throws IllegalArgumentException, since chunking
      // depends on ID order.
      if (!obColumn.getSortColumn().getLeafProperty().equals(primaryKeyId)) {
        throw new IllegalArgumentException("Order by column " + obColumn.getSortColumn().getFullPath() +
          " not allowed with this processor.  Only the ID can be present.");
      } else {
        found = true;
      }
    }

    OrderByColumn[] retCols = obColumns;
    // When the ID is absent it is appended last, so an input of length n returns n + 1 columns;
    // when present, the input array is returned unchanged.
    if (!found) {
      retCols = new OrderByColumn[obColumns.length + 1];
      for (int i = 0; i < obColumns.length; i++) {
        OrderByColumn obColumn = obColumns[i];
        retCols[i] = obColumn;
      }
      retCols[obColumns.length] = new OrderByColumn(new QueryColumnBeanPath(primaryKeyId), 0);
    }
    return retCols;
  }


  public boolean doesSupportRandomAccess() {
    return false;
  }
}
