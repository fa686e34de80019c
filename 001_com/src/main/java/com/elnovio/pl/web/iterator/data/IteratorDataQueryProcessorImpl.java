package com.elnovio.pl.web.iterator.data;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryProcessorImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.iterator.settings.SortSetting;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.util.BigDecimalUtil;

import gw.api.database.IQueryResult;
import gw.api.database.QueryBeanResultWithSummary;
import gw.api.database.QueryRow;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Query-backed iterator data. The current page of query rows is loaded once, in the constructor.
 * Entries added on the client (held by the superclass) are counted and indexed after those rows.
 */
@SuppressWarnings("unchecked")
public class IteratorDataQueryProcessorImpl extends AbstractIteratorData {
  private IteratorWidgetSettings _settings;
  private IQueryResult<? extends Bean, ?> _processor;
  private List _queryResult;
  private int _numFilteredEntries;
  private boolean _summaryResultLoaded = false;
  private Object _summaryResult = null;

  IteratorDataQueryProcessorImpl(IQueryResult<?, ?> processor, IteratorWidgetSettings settings, EntityBundle entityBundle) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.CREATE_ITERATOR_DATA_QP);

    try {
      _processor = processor;
      _settings = settings;
      // Loading runs inside the profiler frame; the finally pops the frame even if loading throws.
      _queryResult = loadQueryResult(entityBundle);
    } finally {
      Profiler.pop(frame);
    }
  }

  public int getNumDisplayEntries() {
    // Query rows come first and new entries follow, so this total must match the index split in
    // getDisplayEntryValue.
    return _queryResult.size() + super.getNumDisplayEntries();
  }

  public int getNumFilteredEntries() {
    return _numFilteredEntries + super.getNumFilteredEntries();
  }

  protected IteratorWidgetSettings getIteratorSetting() {
    return _settings;
  }

  public Object getDisplayEntryValue(int entryIndex) throws IllegalArgumentException {
    checkDisplayIndex(entryIndex);
    int dispListSize = _queryResult.size();
    // Indexes past the loaded rows map into the new-entry list. With 10 rows, index 12 is new
    // entry 2.
    return
        entryIndex < dispListSize
            ? _queryResult.get(entryIndex)
            : getNewEntryList().get(entryIndex - _queryResult.size());
  }

  public IteratorSumValue getReflectedSum(BaseMethodCall value, SumValueWidget sumValueWidget, Map entryValueToNewValue) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Only a processor with a summary query can sum. An empty processor sums to zero, and any other
   * processor throws. A null extracted value gives a sum with a null total.
   */
  public IteratorSumValue getSum(BaseMethodCall value, SumValueWidget sumValueWidget, String entrySymbolName) {
    if (_processor instanceof QueryBeanResultWithSummary) {
      // if _summaryResult is not loaded yet, then we know this is the first time
      if (!_summaryResultLoaded) {
        // The summary row is fetched once and cached. The flag is set only after a successful
        // fetch, so a failed fetch is retried on the next call.
        IQueryResult<? extends Bean, ?> summaryProc = ((QueryBeanResultWithSummary) _processor).getSummaryResults();
        try {
          _summaryResult = summaryProc.getOnlyResult();
          _summaryResultLoaded = true;
        } catch (MultipleMatchesException ex) {
          throw new IllegalStateException("Summary row query returned multiple results");
        }
      }

      assert _summaryResultLoaded;

      // null summary result: return 0 as a result.
      if (_summaryResult == null) {
        return new IteratorSumValue(BigDecimalUtil.ZERO);
      }

      // Pull out the result. Call extractValue to look for a BigDecimal value.
      Number numberValue = ((QueryBeanResultWithSummary) _processor).extractValue(_summaryResult, value.getCodeString());

      // Coerce to a BigDecimal.
      BigDecimal bgValue = numberValue instanceof BigDecimal || null == numberValue ? (BigDecimal) numberValue : BigDecimal.valueOf(numberValue.doubleValue());

      // Write this query result into a sum value object and return it
      return new IteratorSumValue(bgValue);
    } else if (_processor instanceof EmptyQueryProcessor) {
      return new IteratorSumValue(BigDecimalUtil.ZERO);
    } else {
      throw new UnsupportedOperationException("Cannot compute sum column on query processor without a summary query");
    }
  }

  @Override
  public void removeEntry(Object entryValue) {
    // Loaded query rows are tried first, and the superclass only sees entries not found there. The
    // filtered count is not adjusted.
    boolean removed = _queryResult.remove(entryValue);
    if(!removed){
      super.removeEntry(entryValue);
    }
  }

  public boolean KeepingBackingModelInSync() {
    return false;
  }

  public List<Object> getFilterOptions(IEntityPropertyInfo entityPropertyInfo) {
    // Only QueryProcessorImpl exposes its stored query and filters; for any other processor there
    // are no options (null).
    if (_processor instanceof QueryProcessorImpl) {
      // apply filters to the dropdown
      addFilters();

      QueryProcessorImpl procImpl = (QueryProcessorImpl) _processor;

      // addFilters has just rebuilt the processor's filters from the settings, so the dropdown
      // reflects the filters currently applied.
      List filters = procImpl.getFilters();
      Query baseQuery = procImpl.getStoredQuery();
      // make a copy of the base query
      Query<?> filterQuery = new QueryImpl<QueryRow>((QueryImpl) baseQuery);
      filterQuery.setDistinct(true);

      // this may be a bit simplistic. we don't support paths or length.
      IQueryResult<? extends Bean, QueryRow> filterProc = filterQuery.select(new QueryColumnBeanPath(entityPropertyInfo));
      // order by the selected column, as needed for distinct
      filterProc.orderBy(new QueryColumnBeanPath(entityPropertyInfo));

      for (Object filter : filters) {
        filterProc.addFilter((IQueryFilter) filter);
      }

      List<Object> results = new ArrayList<Object>();
      for (QueryRow row : filterProc) {
        Object value = row.getColumn(0);
        // Null column values are dropped, so the options never contain null.
        if (value != null) {
          results.add(value);
        }
      }

      return results;
    } else {
      return null;
    }
  }

  /**
   * Order matters: filters, then count, then sort and paging, then iteration.
   */
  private List loadQueryResult(EntityBundle entityBundle) {
    // apply all filters
    addFilters();

    // Must set num filtered entries BEFORE adding sort columns/limits, as these can affect the count
    _numFilteredEntries = QueryNumResultsCache.get().getNumResults(_processor);

    // apply sorting
    if (_settings.getSortSettings().length > 0) {
      _processor.orderBy(getOrderByColumns());
    }

    // If paging is on, load only the pages we need
    int maxPageResults = getMaxPageResults();
    if (maxPageResults > 0) {
      // A positive size means paging is on and rows are fetched in chunks of one page. Zero means
      // not paged, and page size -1 removes the limit.
      _processor.setChunkingProcessor(new ResultSetChunkingProcessor(maxPageResults));
    } else {
      // Page size "ALL" was selected, just limit it to infinity
      _processor.setPageSize(-1);
    }

    // Starts at the first row of the current page, for example row 50 for page 3 of 25.
    Iterator iterator = _processor.iterator(getPageLowerLimit());
    List<Object> displayList = new ArrayList<Object>();

    // A max of 0 means no cap. Otherwise reading stops after one page even if more rows exist.
    while ((maxPageResults == 0 || displayList.size() < maxPageResults ) && iterator.hasNext()) {
      Object entry = iterator.next();
      // Only persistable beans are tied to the bundle, and only when a bundle is given. Beans the
      // bundle marks as removed are skipped and do not count toward the page, so a page may read
      // past its nominal end. The instance returned by add is kept.
      if (entityBundle != null && entry instanceof KeyableBean) {
        KeyableBean bean = (KeyableBean) entry;
        if (bean.canPersistToDatabase()) {
          // if we're told to remove this (not already added), continue.
          if (entityBundle.isRemoved(bean.getId())) {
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
    // remove filters that might exist so far
    _processor.clearFilters();

    // apply all filters, error if there's an non-query filter is found
    BeanBasedQueryFilter[] filters = _settings.getAllFilters();
    for (BeanBasedQueryFilter filter : filters) {
      // Throws on the first non-query filter, after any earlier filters in the array were already
      // added.
      if (!(filter instanceof QueryBasedQueryFilter)) {
        throw new IllegalStateException("A filter was defined on a query processor iterator that is not a QueryFilter");
      }
      _processor.addFilter(filter);
    }
  }

  /**
   * @return The lower limit of the current page or 0 if the iterator is not paged
   */
  private int getPageLowerLimit() {
    Paging paging = _settings.getPaging();
    if (paging.isPaged()) {
      validateCurrentPage(paging);
      // Pages are 1-based: page 3 with size 25 starts at row 50.
      return (paging.getCurrentPage() - 1) * getPageSize();
    } else {
      return 0;
    }
  }

  private int getPageSize() {
    return _settings.getPaging().getPageSize();
  }

  private int getMaxPageResults() {
    // If paging is turned on then use paging as much as possible
    int result = 0;
    if (_settings.getPaging().isPaged()) {
      // 0 is the "not paged" value that loadQueryResult tests for.
      result = getPageSize();
    }
    return result;
  }

  private List<OrderByColumn> getOrderByColumns() {
    SortSetting[] sortSettings = _settings.getSortSettings();
    List<OrderByColumn> orderByColumns = new ArrayList<OrderByColumn>();

    for (SortSetting sortSetting : sortSettings) {
      OrderByColumn[] columns  = sortSetting.getOrderByColumns(_processor);
      orderByColumns.addAll(Arrays.asList(columns));
    }

    // filter out dupes but retain position. (Don't shift unrelated order by columns).
    Set<String> columnPaths = new HashSet<String>();
    // Keeps the first occurrence of each full path, so earlier sort settings win. The i-- rechecks
    // the element shifted into slot i: [A, B, A, C] becomes [A, B, C].
    for (int i = 0; i < orderByColumns.size(); i++) {
      OrderByColumn orderByColumn = orderByColumns.get(i);
      String columnPath = orderByColumn.getSortColumn().getFullPath();
      if (columnPaths.contains(columnPath)) {
        orderByColumns.remove(i);
        i--;
      } else {
        columnPaths.add(columnPath);
      }
    }

    return orderByColumns;
  }
}
