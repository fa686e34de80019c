package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.IQueryResult;

import java.util.List;

/**
 * The parts of a query result that only the platform uses: how rows are fetched in chunks and
 * ordering by a prepared list of columns.
 */
public interface IQueryResultInternal<QT, RT> extends IQueryResult<QT, RT> {

  public void setChunkingProcessor(ChunkingProcessor chunkingProcessor);

  public IQueryResult<QT, RT> orderBy(List<OrderByColumn> sortColumns);
}
