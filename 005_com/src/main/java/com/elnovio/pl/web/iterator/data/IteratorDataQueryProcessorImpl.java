/*
 * Supplies iterator display data from a query result rather than from an in-memory list. The
 * constructor applies the settings' filters to the query, records the total matching count through
 * the per-request count cache, orders by the sort settings, and reads only the current page of
 * rows into a list. Display entries are that page followed by the new entries kept by the base
 * class, and removals try the page list before falling back to the base class. Sums come from a
 * separate summary query that is read once and then kept. Filter options run a distinct
 * single-column query carrying the same filters.
 */
package com.elnovio.pl.web.iterator.data;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.IQueryBeanResultWithSummary;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryProcessorImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.iterator.settings.SortSetting;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.listview.cell.SumValueWidgetConfig;

import entity.KeyableBean;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.filters.IFilter;
import gw.api.filters.IQueryFilter;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.Currency;

/**
 * An Iterator where search data is cached via a query core view as well as
 * any transient additions and any backing removes.
 *
 */
public class IteratorDataQueryProcessorImpl extends AbstractIteratorData {
  /**
   * Query result that supplies the rows; filters, ordering and chunking are set on it before it is
   * iterated.
   */
  private IQueryResult<? extends Bean, ?> _processor;
  /**
   * Rows of the current page only, minus beans marked for deletion in the bundle; entries added
   * later are held by the base class.
   */
  private List _queryResult;
  private IteratorWidgetSettings _settings;
  /**
   * Count of all rows matching the filters across every page, taken before any rows are read.
   */
  private int _numFilteredEntries;
  /**
   * Set once the summary query has been read; after that _summaryResult is reused even when it
   * stayed null.
   */
  private boolean _summaryResultLoaded = false;
  private Object _summaryResult = null;

  IteratorDataQueryProcessorImpl(IQueryResult<?, ?> processor, IteratorWidgetSettings settings, Bundle entityBundle) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.CREATE_ITERATOR_DATA_QP);
    try {
      _processor = processor;
      _settings = settings;
      // loadQueryResult reads _processor and _settings, so both must be assigned before this call.
      _queryResult = loadQueryResult(entityBundle);
    } finally {
      Profiler.pop(frame);
    }
  }

  @Override
  public int getNumDisplayEntries() {
    // A page of 10 rows plus 2 new entries gives 12 display entries.
    return _queryResult.size() + super.getNumDisplayEntries();
  }

  @Override
  public int getNumFilteredEntries() {
    return _numFilteredEntries + super.getNumFilteredEntries();
  }

  @Override
  protected IteratorWidgetSettings getIteratorSetting() {
    return _settings;
  }

  @Override
  public Object getDisplayEntryValue(int entryIndex) throws IllegalArgumentException {
    checkDisplayIndex(entryIndex);
    int dispListSize = _queryResult.size();
    // Indexes past the page fall into the new-entry list: with 10 page rows, index 12 reads new
    // entry 2.
    return entryIndex < dispListSize ? _queryResult.get(entryIndex) : getNewEntryList().get(entryIndex - _queryResult.size());
  }

  /**
   * Returns the sum of all the values computed by a sumValueWidget where the entry from
   * the datasource was remapped to a new value in the map. The object
   * should respond to widget configurations just like the entries in the list.
   * Not supported by this implementation.
   * @param sumValueWidget
   * @param entryValueToNewValue a map of entry values to new values (objects) that should
   *                             be used in place of the old data source value
   */
  @Override
  public IteratorSumValue getReflectedSum(SumValueWidget sumValueWidget, Map entryValueToNewValue) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   *
   * @param sumValueWidget
   * @param sumValSymbolName the name of the symbol to use to refer to values on this sumValueWidget
   * @return the sum of all the values computed by a sumValueWidget
   */
  @Override
  public IteratorSumValue getSum(SumValueWidget<?> sumValueWidget, String sumValSymbolName) {
    // Without a summary query an empty result still sums to zero, but a non-empty one cannot be
    // summed and throws.
    if (!(_processor instanceof IQueryBeanResultWithSummary)) {
      if (_processor.isEmpty()) {
        return new IteratorSumValue(BigDecimalUtil.ZERO);
      } else {
        throw new UnsupportedOperationException("Cannot compute sum column on query processor without a summary query");
      }
    } else {
      if (!_summaryResultLoaded) {
        IQueryResult<? extends Bean, ?> summaryProc = ((IQueryBeanResultWithSummary) _processor).getSummaryResults();

        Iterator it = summaryProc.iterator();
        // No summary row leaves _summaryResult null. A second row either throws or, where multiple
        // rows are allowed, resets it to null, so the sum below becomes zero.
        if (it.hasNext()) {
          _summaryResult = it.next();
          if (it.hasNext()) {
            if (!((IQueryBeanResultWithSummary) _processor).allowMultipleSummaryRows()) {
              throw new IllegalStateException("Summary row query returned multiple results");
            } else {
              _summaryResult = null;
            }
          }
        }
        _summaryResultLoaded = true;
      }


      if (_summaryResult == null) {
        return new IteratorSumValue(BigDecimalUtil.ZERO);
      } else {
        // The widget's sum expression code string selects which value and currency are read from
        // the summary row.
        IMethodHandle value = ((SumValueWidgetConfig) sumValueWidget.getConfig()).getSumValue();
        Number numberValue = ((IQueryBeanResultWithSummary) _processor).extractValue(_summaryResult, value.getCodeString());
        Currency currency = ((IQueryBeanResultWithSummary) _processor).extractCurrency(_summaryResult, value.getCodeString());
        // Numbers that are not BigDecimal pass through a double, so their exact decimal digits can
        // shift; a null number is passed on as null.
        BigDecimal bgValue = !(numberValue instanceof BigDecimal) && numberValue != null
                             ? BigDecimal.valueOf(numberValue.doubleValue())
                             : (BigDecimal) numberValue;
        IteratorSumValue sumValue = new IteratorSumValue();
        sumValue.addToSum(bgValue, currency);
        return sumValue;
      }
    }
  }

  @Override
  public void removeEntry(Object entryValue) {
    // List.remove(Object) drops the first equal element and reports whether one was found.
    boolean removed = _queryResult.remove(entryValue);
    if (!removed) { // item not in core view, add to removed entries
      super.removeEntry(entryValue);
    }
  }

  @Override
  public boolean KeepingBackingModelInSync() {
    return false;
  }

  @Override
  public List<Object> getFilterOptions(IEntityPropertyInfo entityPropertyInfo) {
    if (_processor instanceof QueryProcessorImpl) {
      // Reapplies the settings' filters to the processor so the filter list copied below matches
      // the current settings.
      addFilters();
      QueryProcessorImpl<?> procImpl = (QueryProcessorImpl) _processor;
      List<IQueryFilter> filters = procImpl.getFilters();

      Query baseQuery = procImpl.getStoredQuery();
      // Works on a copy of the stored query so that setting distinct and selecting one column
      // leave the main query unchanged.
      Query<?> filterQuery = new QueryImpl((QueryImpl) baseQuery);
      filterQuery.setDistinct(true);
      IQueryResult<? extends Bean, QueryRow> filterProc = filterQuery.select(new QueryColumnBeanPath(entityPropertyInfo));
      // Distinct values come back ordered by the same column they are read from.
      InternalMethods.asIQueryResultInternal(filterProc).orderBy(new QueryColumnBeanPath(entityPropertyInfo));

      for (IQueryFilter filter : filters) {
        filterProc.addFilter(filter);
      }
      List<Object> results = new ArrayList<Object>();

      for (QueryRow row : filterProc) {
        Object value = row.getColumn(0);
        // Null column values are dropped, so rows with an empty property add no option.
        if (value != null) {
          results.add(value);
        }
      }

      return results;
    } else {
      // Results of any other type give null, not an empty list.
      return null;
    }
  }

  private List loadQueryResult(Bundle entityBundle) {
    // Filters go on before counting so the count covers only matching rows.
    addFilters();

    _numFilteredEntries = QueryNumResultsCache.get().getNumResults(_processor);

    if (_settings.getSortSettings().length > 0) {
      InternalMethods.asIQueryResultInternal(_processor).orderBy(getOrderByColumns());
    }

    // Zero means unpaged and removes the row limit in the loop below.
    int maxPageResults = getMaxPageResults();
    if (maxPageResults > 0) {
      // When paged, the chunking processor is sized to one page; when unpaged, the page size is
      // set to -1 and every row is read.
      InternalMethods.asIQueryResultInternal(_processor).setChunkingProcessor(new ResultSetChunkingProcessor(maxPageResults));
    } else {
      _processor.setPageSize(-1);
    }

    // Note this now uses the iterator - with the chunking the iterator can handle either bean or queryrow processors
    // returning the bean
    Iterator iterator = _processor.iterator(getPageLowerLimit());
    List displayList = new ArrayList();
    // Skipped beans do not count toward the page size, so reading continues with later rows to
    // fill the page.
    while ((maxPageResults == 0 || displayList.size() < maxPageResults) && iterator.hasNext()) {
      Object entry = iterator.next();
      // Only beans that can persist are checked. Those marked for delete in the bundle are
      // skipped, and the rest are replaced by the object the bundle's add returns.
      if (entityBundle != null && entry instanceof KeyableBean) {
        KeyableBean bean = (KeyableBean) entry;
        if (InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
          boolean isForDelete = InternalMethods.asBundleInternal(entityBundle).isForDelete(bean.getID());
          if (isForDelete) {
            // skip beans marked for deletion in the bundle
            continue;
          }
          entry = entityBundle.add(bean);
        }

      }
      displayList.add(entry);
    }

    return displayList;
  }

  private void addFilters() {
    // Clearing non-persistent filters first keeps the repeated calls from the constructor and
    // getFilterOptions from stacking the same filters twice.
    _processor.clearNonPersistentFilters();
    IFilter[] allFilters = _settings.getAllFilters();
    for (IFilter filter : allFilters) {
      // Only query filters can be turned into query conditions, so any other filter type stops
      // loading.
      if (!(filter instanceof IQueryFilter)) {
        throw new IllegalStateException("A filter was defined on a query processor iterator that is not an IQueryFilter:" + filter);
      }
      _processor.addFilter((IQueryFilter) filter);
    }
  }

  private int getPageLowerLimit() {
    Paging paging = _settings.getPaging();
    if (paging.isPaged()) {
      validateCurrentPage(paging);
      // Page 3 with a page size of 25 starts at offset (3 - 1) * 25 = 50.
      return (paging.getCurrentPage() - 1) * getPageSize();
    } else {
      return 0;
    }
  }

  private int getPageSize() {
    return _settings.getPaging().getPageSize();
  }

  private int getMaxPageResults() {
    int result = 0;
    if (_settings.getPaging().isPaged()) {
      result = getPageSize();
    }
    return result;
  }

  private List<OrderByColumn> getOrderByColumns() {
    SortSetting[] sortSettings = _settings.getSortSettings();
    List<OrderByColumn> orderByColumns = new ArrayList<OrderByColumn>();
    for (SortSetting sortSetting : sortSettings) {
      OrderByColumn[] columns = sortSetting.getOrderByColumns(_processor);
      orderByColumns.addAll(Arrays.asList(columns));
    }

    // Keeps the first sort column for each full path and removes later repeats: sort columns A, B,
    // A become A, B.
    Set<String> columnPaths = new HashSet<String>();
    for (int i = 0; i < orderByColumns.size(); i++) {
      OrderByColumn orderByColumn = orderByColumns.get(i);
      String columnPath = orderByColumn.getSortColumn().getFullPath();
      if (columnPaths.contains(columnPath)) {
        // Remove duplicates that would break the query
        orderByColumns.remove(i);
        // Stepping back keeps the index on the element that shifted into the removed slot.
        i--;
      } else {
        columnPaths.add(columnPath);
      }
    }
    return orderByColumns;
  }

}
