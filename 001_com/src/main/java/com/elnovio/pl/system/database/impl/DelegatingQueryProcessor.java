package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Query result whose rows come from a RemoteQueryExecutor in chunks. Filtering is not supported,
 * and only ordering and chunk size are passed on.
 */
public class DelegatingQueryProcessor<T extends KeyableBean> extends QueryProcessorBase<T>
{

	private IEntityType _type;
	/**
	 * These codes are package-visible because DelegatingQueryResult switches on them to pick the
	 * executor call.
	 */
	static final int FETCH_TYPE_IDS = 0;
	static final int FETCH_TYPE_BEANS = 1;
	static final int FETCH_TYPE_COLUMNS = 2;
	private static final int DEFAULT_RESULT_SIZE = 50;

	private RemoteQueryExecutor _remoteQueryExecutor;

	public DelegatingQueryProcessor(RemoteQueryExecutor remoteQueryExecutor, IEntityType type)
	{
		_remoteQueryExecutor = remoteQueryExecutor;
		_type = type;
	}

	/*
	 * ------------------------------------------------------------------------- Methods implemented to fulfill
	 * interface contract -------------------------------------------------------------------------
	 */

	public void addFilter(IQueryFilter filter)
	{
		// Passing null is accepted and ignored. Any real filter is rejected.
		if (filter != null)
			throw new UnsupportedOperationException(getClass().getName() + " does not support addFilter()");
	}

	public void clearFilters()
	{

	}

	public void setChunkingProcessor(ChunkingProcessor processor)
	{
		_chunkingProcessor = processor;
	}

	/*
	 * ------------------------------------------------------------------------- Get Result
	 * -------------------------------------------------------------------------
	 */

	/**
	 * Iterate the bean result set.
	 * 
	 * @param startRow
	 *            The row to start at
	 * @return Iterator&lt;T&gt; bean iterator
	 */
	public Iterator<T> iterator(int startRow)
	{
		// The chunk size is read once here, so a later setChunkingProcessor does not affect
		// iterators that already exist. The sort list is passed by reference, so sort changes made
		// afterwards apply to chunks loaded later.
		return new DelegatingQueryResult<T>(startRow, getNumResultsToReturn(), FETCH_TYPE_BEANS, _remoteQueryExecutor,
						_orderByColumns, null);
	}

	/**
	 * Iterate the bean result set. This defaults to the 1st row.
	 * 
	 * @return Iterator&lt;T&gt; typed bean iterator
	 */
	public Iterator<T> iterator()
	{
		return iterator(0);
	}

	/**
	 * Iterate the bean Ids result set, starting at the 1st row.
	 * 
	 * @return Iterator&lt;Key&gt; Id iterator
	 */
	public Iterator<Key> keyIterator()
	{
		return keyIterator(0);
	}

	/**
	 * Iterate the bean Ids result set.
	 * 
	 * @param startRow
	 *            The row to start at
	 * @return Iterator&lt;Key&gt; Id iterator
	 */
	public Iterator<Key> keyIterator(int startRow)
	{
		return new DelegatingQueryResult<Key>(startRow, getNumResultsToReturn(), FETCH_TYPE_IDS, _remoteQueryExecutor,
						_orderByColumns, null);
	}

	/**
	 * @return The number of results reported by the remote query executor.
	 */
	public int getCount()
	{
		// This is the executor's total and ignores any start row.
		return _remoteQueryExecutor.getNumResults();
	}

	public int getCountLimitedBy(int limit)
	{
		return Math.min(getCount(), limit);
	}

	/**
	 * @return True if the result set has no references to an object result
	 */
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	public boolean isCapped()
	{
		// Results are never reported as capped.
		return false;
	}

	public void setCacheControl(BeanCacheControl cacheControl)
	{
	}

	public void setFetchIds()
	{

	}

	public IType getIntrinsicType()
	{
		return _type.getQueryType();
	}

	/*
	 * ------------------------------------------------------------------------- Sort Columns
	 * -------------------------------------------------------------------------
	 */

	private List<OrderByColumn> _orderByColumns = new ArrayList<OrderByColumn>();
	/**
	 * Field initializers run before the constructor body, so these defaults exist even though they
	 * are declared after the constructor.
	 */
	private ChunkingProcessor _chunkingProcessor = new NoChunkingProcessor();

	private int getNumResultsToReturn()
	{
		// A chunk size of -1 falls back to DEFAULT_RESULT_SIZE, which is 50.
		int chunkSize = _chunkingProcessor.getChunkSize();
		// -1 means no chunk size was set
		if (chunkSize == -1)
			chunkSize = DEFAULT_RESULT_SIZE;

		return chunkSize;
	}

	public SortColumn addAscendingSortColumn(String strColumnPath)
	{
		SortColumn sc = new SortColumn(strColumnPath, SortOrder.ASCENDING);
		// OrderByColumn uses 1 for descending and 0 for ascending.
		OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(),
						sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
		_orderByColumns.add(orderByColumn);
		return sc;
	}

	public SortColumn addDescendingSortColumn(String strColumnPath)
	{
		SortColumn sc = new SortColumn(strColumnPath, SortOrder.DESCENDING);
		OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(),
						sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
		_orderByColumns.add(orderByColumn);
		return sc;
	}

	public void clearSortColumns()
	{
		_orderByColumns.clear();
	}

	@Override
  public IQueryResult<T, T> orderBy( QueryColumnBeanPath column )
  {
    // orderBy and orderByDescending replace any existing sort. thenBy and thenByDescending append
    // a secondary key.
    clearSortColumns();
    _orderByColumns.add( new OrderByColumn( column, 0 ) );
    return this;
  }

  @Override
  public IQueryResult<T, T> orderByDescending( QueryColumnBeanPath column )
  {
    clearSortColumns();
    _orderByColumns.add( new OrderByColumn( column, 1 ) );
    return this;
  }

  @Override
  public IQueryResult<T, T> thenBy( QueryColumnBeanPath column )
  {
    _orderByColumns.add( new OrderByColumn( column, 0 ) );
    return this;
  }

  @Override
  public IQueryResult<T, T> thenByDescending( QueryColumnBeanPath column )
  {
    _orderByColumns.add( new OrderByColumn( column, 1 ) );
    return this;
  }
}
