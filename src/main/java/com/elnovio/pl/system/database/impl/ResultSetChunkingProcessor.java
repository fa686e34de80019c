package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.TypeMarkerForQuery;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offset-based chunking: each chunk is selected by start row and chunk size. The previous chunk's
 * last row is never used.
 */
public class ResultSetChunkingProcessor implements ChunkingProcessor, Serializable {
  int _chunkSize;

  public ResultSetChunkingProcessor(int chunkSize) {
    _chunkSize = chunkSize;
  }

  @Override
  public int getChunkSize() {
    return _chunkSize;
  }

  @Override
  public int getFilteredStartRow(int startRow, Object lastRow) {
    return startRow;
  }

  @Override
  public boolean isRowInChunk(int rowNum) {
    // rowNum is a zero-based index within a chunk. With chunk size 50, index 49 is in the chunk
    // and 50 is not.
    return rowNum < _chunkSize;
  }

  @Override
  public boolean doesSupportStartRowQuery() {
    return true;
  }

  @Override
  public Query filterQuery(Query q, Object lastValue) {
    // No extra query clause is needed to handle chunking; the start row and chunk size
    // limit the rows that are fetched, so the query is returned unchanged.
    return q;
  }

  @Override
  public boolean doesChunking() {
    return true;
  }

  @Override
  public OrderByColumn[] processOrderByColumns(Query q, OrderByColumn[] obColumns) {
    // If query is the query on delegate based type processOrderByColumnsForDelegateQuery
    // to add type marker to the query restriction
    if (q instanceof DelegateBasedQueryImpl) {
      return processOrderByColumnsForDelegateQuery(q, obColumns);
    }

    // Make sure the primary key is part of the order by, so that the order of the results
    // is stable from one pagination call to another.
    //
    // Otherwise pagination could get missing rows or have duplicates.
    IEntityPropertyInfo primaryKeyId = InternalMethods.asIEntityTypeInternal(q.getReturnType()).getIDProperty();
    if (obColumns == null) {
      obColumns = new OrderByColumn[0];
    }
    boolean found = false;
    for (OrderByColumn obColumn : obColumns) {
      // Properties are compared by their queryable property, so an existing ID sort is not
      // duplicated.
      if (obColumn.getSortColumn().getQueryableProperty().equals(primaryKeyId)) {
        found = true;
        break;
      }
    }
    if (!found) {
      // See if the query is to a keyable bean type. If it is not keyable, do not
      // add the sort column. If it is keyable, add the sort column to the result set.
      if (InternalMethods.asIEntityTypeInternal(q.getQueryType()).isKeyable()) {
        OrderByColumn[] newObColumns = new OrderByColumn[obColumns.length + 1];
        System.arraycopy(obColumns, 0, newObColumns, 0, obColumns.length);
        // The ID is appended last, so it only breaks ties and never overrides the caller's sort
        // order.
        newObColumns[obColumns.length] = new OrderByColumn(new QueryColumnBeanPath(primaryKeyId), 0);
        obColumns = newObColumns;
      }
      else {
        // Non-keyable types have no ID to add, so the order can be unstable across chunks. Only a
        // warning is logged.
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.DBException.ChunkingNonKeyable"));
      }
    }
    return obColumns;
  }

  private OrderByColumn[] processOrderByColumnsForDelegateQuery(Query q, OrderByColumn[] obColumns) {
    DynamicEntityPropertyInfoReference<IColumnPropertyInfo> primaryKeyId = KeyableBean.ID_DYNPROP;
    if (obColumns == null) {
      obColumns = new OrderByColumn[0];
    }

    // Add the primary key column if not present already
    int idIndex = -1;
    // The rows are copied into an ArrayList because Arrays.asList is fixed-size and the list is
    // inserted into below.
    List<OrderByColumn> orderByColumns = new ArrayList<OrderByColumn>(Arrays.asList(obColumns));
    for (int cntr = 0; cntr < orderByColumns.size(); cntr++) {
      if (orderByColumns.get(cntr).getSortColumn().getDynamicProperty().equals(primaryKeyId)) {
        idIndex = cntr;
        break;
      }
    }

    if (idIndex == -1) {
      orderByColumns.add(new OrderByColumn(new QueryColumnBeanPath(primaryKeyId), 0));
      idIndex = orderByColumns.size() - 1;
    }

    // Insert the type marker pseudo column just before the primary key column
    orderByColumns.add(idIndex, new OrderByColumn(new TypeMarkerForQuery(), 0));
    return orderByColumns.toArray(new OrderByColumn[orderByColumns.size()]);
  }

  @Override
  public boolean doesSupportRandomAccess() {
    return true;
  }
}
