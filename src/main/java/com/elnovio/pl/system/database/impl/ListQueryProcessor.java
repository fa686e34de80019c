/*
 * Serves query-result operations over an in-memory list of beans. Filters and sort columns build
 * up in lists. Each iteration or count runs a fresh stream over the list, applying persistent
 * filters and then ordinary filters; it sorts with BeanPathComparator when order columns exist and
 * skips the first startRow elements. Chunking and cache-control calls are accepted and ignored.
 * Equality and hashing depend only on the list and the return type, not on filters, sort columns
 * or the capped flag.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.filters.IQueryFilter;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ListQueryProcessor<T extends Bean> extends QueryProcessorBase<T> {

    private List<?> _results;
    private final List<OrderByColumn> _orderByColumns = new ArrayList<>();
    private final List<IQueryFilter> _filterList = new ArrayList<>();
    private final List<IQueryFilter> _persistentFilterList = new ArrayList<>();
    /**
     * Set only through setResultsCapped; nothing here derives it from the list.
     */
    private boolean _resultsCapped = false;


    private final IEntityType _returnType;
    /**
     * The list is stored as given rather than copied, so later changes to it show up in later
     * iterations and counts.
     */
    public ListQueryProcessor(List results, IType returnType) {
        ArgCheck.nonNull(results, "results");
        ArgCheck.nonNull(returnType, "returnType");
        ArgCheck.isTrue(returnType instanceof IEntityType, "returnType must be an entity type");
        this._results = results;
        this._returnType = (IEntityType) returnType;
    }

    public ListQueryProcessor(Object[] results, IType returnType) {
        // Arrays.asList gives a fixed-size view backed by the array, so element changes in the
        // array show through.
        this(Arrays.asList(results), returnType);
    }

    @Override
    public void addPersistentFilter(IQueryFilter filter)
    {
        // Null filters are silently dropped.
        if (filter != null)
        {
            _persistentFilterList.add(filter);
        }
    }
    @Override
    public void addFilter(IQueryFilter filter)
    {
        if (filter != null)
        {
            _filterList.add(filter);
        }
    }
    @Override
    public void clearFilters()
    {
        _persistentFilterList.clear();
        _filterList.clear();
    }
    @Override
    public void clearNonPersistentFilters() {
        _filterList.clear();
    }
    /**
     * Returns a new list with persistent filters first; changing it does not affect this
     * processor.
     */
    public List getFilters()
    {
        List<IQueryFilter> filters = new ArrayList<>(_persistentFilterList);
        filters.addAll(_filterList);
        return filters;
    }

    @Override
    public void setChunkingProcessor(ChunkingProcessor chunkSize) {

    }

    @Override
    public Iterator<Key> keyIterator() {
        return keyIterator(0);
    }

    @Override
    public Iterator<Key> keyIterator(int startRow) {
        // Each filtered, sorted element is cast to KeyableBean, so an element of another type
        // throws ClassCastException when the iterator reaches it.
        return stream(startRow)
                .map(o -> ((KeyableBean) o).getID())
                .iterator();
    }

    @Override
    public Iterator<T> iterator() {
        return iterator(0);
    }

    @Override
    public Iterator<T> iterator(int startRow) {
        return stream(startRow).iterator();
    }

    private Stream stream(int startRow) {
        Stream<?> stream = _results.stream()
                .filter(filter());
        // Skipping happens after sorting, so startRow counts sorted positions: with 5 matches and
        // startRow 2, the third through fifth in sort order are returned.
        return sort(stream).skip(startRow);
    }

    @Override
    public int getCount() {
        // Counting ignores sorting and startRow and rescans the whole list on every call.
        return (int) _results.stream().filter(filter()).count();
    }

    @Override
    public int getCountLimitedBy(int limit) {
        // All matches are still counted before clamping: 10 matches with limit 3 gives 3.
        return Math.min(getCount(), limit);
    }

    @Override
    public boolean isCapped() {
        return _resultsCapped;
    }

    public void setResultsCapped(boolean _resultsCapped) {
        this._resultsCapped = _resultsCapped;
    }

    @Override
    public void setCacheControl(BeanCacheControl cacheControl) {

    }

    @Override
    public IType getIntrinsicType() {
        return InternalMethods.asIEntityTypeInternal(_returnType).getQueryType();
    }
    public IEntityType getReturnType() {
        return _returnType;
    }

    /**
     * Each filter is cast to BeanBasedQueryFilter when an element is tested, so another
     * IQueryFilter type throws ClassCastException then. Testing stops at the first filter that
     * rejects, and persistent filters run first.
     */
    private Predicate<? super Object> filter() {
        return o -> {
            for (Object untypedFilter: _persistentFilterList) {
                BeanBasedQueryFilter filter = (BeanBasedQueryFilter) untypedFilter;
                if (!filter.applyFilter(o)){
                    return false;
                }
            }
            for (Object untypedFilter: _filterList) {
                BeanBasedQueryFilter filter = (BeanBasedQueryFilter) untypedFilter;
                if (!filter.applyFilter(o)){
                    return false;
                }
            }
            return true;
        };
    }

    protected final Stream<?> sort(Stream<?> stream) {
        // Without order columns the stream keeps the list's own order.
        if (_orderByColumns.isEmpty()) {
            return stream;
        }
        return stream.sorted(new BeanPathComparator(_orderByColumns));

    }

    /**
     * Add an ascending sort column
     * @param strColumnPath the path to the column on which to sort
     * @return the sort column
     */
    @Override
    public SortColumn addAscendingSortColumn( String strColumnPath )
    {
        SortColumn sc = new SortColumn( strColumnPath, SortOrder.ASCENDING );
        // OrderByColumn takes 1 for descending and 0 for ascending, the same flags the orderBy
        // methods pass.
        OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
        _orderByColumns.add( orderByColumn );
        return sc;
    }

    /**
     * Add a descending sort column
     * @param strColumnPath the path to the column on which to sort
     * @return the sort column
     */
    @Override
    public SortColumn addDescendingSortColumn( String strColumnPath )
    {
        SortColumn sc = new SortColumn( strColumnPath, SortOrder.DESCENDING );
        OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
        _orderByColumns.add( orderByColumn );
        return sc;
    }

    /**
     * Clear sort columns
     */
    @Override
    public void clearSortColumns()
    {
        _orderByColumns.clear();
    }

    @Override
    public IQueryResult<T, T> orderBy(QueryColumnBeanPath column) {
        // Replaces every existing sort column, including those added through
        // addAscendingSortColumn, before making this the only key.
        clearSortColumns();
        _orderByColumns.add(new OrderByColumn(column, 0));
        return this;
    }

    @Override
    public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column) {
        clearSortColumns();
        _orderByColumns.add(new OrderByColumn(column, 1));
        return this;
    }

    @Override
    public IQueryResult<T, T> thenBy(QueryColumnBeanPath column) {
        // Appends this column as the next, lower-priority sort key without clearing earlier ones.
        _orderByColumns.add(new OrderByColumn(column, 0));
        return this;
    }

    @Override
    public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column) {
        _orderByColumns.add(new OrderByColumn(column, 1));
        return this;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal processors get equal hash codes.
        int result = _results != null ? _results.hashCode() : 0;
        result = 31 * result + (_returnType != null ? _returnType.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListQueryProcessor that = (ListQueryProcessor) o;

        if (_results != null ? !_results.equals(that._results) : that._results != null) return false;
        if (_returnType != null ? !_returnType.equals(that._returnType) : that._returnType != null) return false;

        return true;
    }
}
