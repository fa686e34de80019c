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
 * Iterator data over a query result. The current page, or every row when not paged, is loaded at
 * construction. Entries added but not yet saved, held by the superclass, follow the loaded rows.
 */
public class IteratorDataQueryProcessorImpl extends AbstractIteratorData {
  private final IQueryResult<? extends Bean, ?> _processor;
  private final List _queryResult;
  private final IteratorWidgetSettings _settings;
  private int _numFilteredEntries;

  /**
   * a flag that is set to true when the summary result is loaded lazily and transformed into _summaryResult.
   * _summaryResult may still be null even after this flag is set to true.
   */
  private boolean _summaryResultLoaded = false;
  private Object _summaryResult = null;

  IteratorDataQueryProcessorImpl( final IQueryResult<?, ?> processor,
                                  final IteratorWidgetSettings settings,
                                  final Bundle entityBundle) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.CREATE_ITERATOR_DATA_QP);
    try {
      _processor = (IQueryResult<? extends Bean, ?>) processor;
      _settings = settings;
      // The profiler frame is popped in finally, so it closes even when loading the query fails.
      _queryResult = loadQueryResult(entityBundle);
    } finally {
      Profiler.pop(frame);
    }
  }

  @Override
  public int getNumDisplayEntries() {
    return _queryResult.size()  + super.getNumDisplayEntries();
  }

  /**
   * @return the number of entries in the table after the filters set by the filter drop-down are applied,
   * including any pending changes
   */
  @Override
  public int getNumFilteredEntries() {
    return _numFilteredEntries + super.getNumFilteredEntries();
  }

  @Override
  protected IteratorWidgetSettings getIteratorSetting() {
    return _settings;
  }

  @Override
  public Object getDisplayEntryValue( final int entryIndex ) throws IllegalArgumentException {
    checkDisplayIndex( entryIndex );

    int dispListSize = _queryResult.size();

    // Indexes past the loaded rows address the new-entry list. With 10 loaded rows, index 12 is
    // new entry 2.
    return entryIndex < dispListSize ? _queryResult.get( entryIndex ) 
                                     : getNewEntryList().get(entryIndex - _queryResult.size());
  }

  @Override
  public IteratorSumValue getReflectedSum( final SumValueWidget sumValueWidget,
    final Map entryValueToNewValue ) {
    throw new UnsupportedOperationException( "Not implemented" );
  }

  @Override
  public IteratorSumValue getSum( final SumValueWidget<?> sumValueWidget, final String entrySymbolName ) {
    if( _processor instanceof IQueryBeanResultWithSummary) {
      // The summary query runs at most once; later calls reuse the cached row.
      if( !_summaryResultLoaded ) {
        IQueryResult<? extends Bean, ?> summaryProc = ((IQueryBeanResultWithSummary)_processor).getSummaryResults();

        Iterator it = summaryProc.iterator();
        if( it.hasNext() ) {
          _summaryResult = it.next();
          // Multiple summary rows throw unless they are allowed. If they are allowed, the cached
          // row is cleared and the sum becomes zero.
          if( it.hasNext() ) {
            if( !((IQueryBeanResultWithSummary)_processor).allowMultipleSummaryRows() ) {
              throw new IllegalStateException("Summary row query returned multiple results");
            }
            _summaryResult = null;
          }
        }
        _summaryResultLoaded = true;
      }
      if( _summaryResult == null ) {
        return new IteratorSumValue( BigDecimalUtil.ZERO );
      }

      IMethodHandle value = ((SumValueWidgetConfig)sumValueWidget.getConfig()).getSumValue();
      Number numberValue = ((IQueryBeanResultWithSummary)_processor).extractValue( _summaryResult, value.getCodeString() );
      Currency currency = ((IQueryBeanResultWithSummary)_processor).extractCurrency( _summaryResult, value.getCodeString() );
      // Other Number types are converted through their double value; a null value stays null.
      BigDecimal bgValue = (numberValue instanceof BigDecimal)? (BigDecimal) numberValue : 
              numberValue == null? null : BigDecimal.valueOf( numberValue.doubleValue() );
      IteratorSumValue sumValue = new IteratorSumValue();
      sumValue.addToSum( bgValue, currency );
      return sumValue;
    } else if( _processor.isEmpty() ) {
      return new IteratorSumValue( BigDecimalUtil.ZERO );
    } else {
      throw new UnsupportedOperationException( "Cannot compute sum column on query processor without a summary query" );
    }
  }

  @Override
  public void removeEntry( final Object entryValue ) {
    boolean removed = _queryResult.remove(entryValue);

    // Entries that are not among the loaded rows are removed from the superclass's entries
    // instead.
    if( !removed) super.removeEntry(entryValue);
  }

  @Override
  public boolean KeepingBackingModelInSync() {
    return false;
  }

  @Override
  public List<Object> getFilterOptions( IEntityPropertyInfo entityPropertyInfo ) {
    // retrieve all distinct values for the same column
    if (_processor instanceof QueryProcessorImpl) {
      // Filters are rebuilt from the settings first, so the distinct query below is limited by the
      // current filters.
      addFilters();
      QueryProcessorImpl<?> procImpl = (QueryProcessorImpl) _processor;
      List<IQueryFilter> filters = procImpl.getFilters();

      Query baseQuery = procImpl.getStoredQuery();
      //noinspection unchecked
      Query<?> filterQuery = new QueryImpl( (QueryImpl) baseQuery );
      filterQuery.setDistinct( true);

      //noinspection unchecked
      IQueryResult<? extends Bean, QueryRow> filterProc = filterQuery.select( new QueryColumnBeanPath( entityPropertyInfo ) );
      InternalMethods.asIQueryResultInternal( filterProc ).orderBy( new QueryColumnBeanPath( entityPropertyInfo ) );

      for (IQueryFilter filter : filters) {
        filterProc.addFilter( filter );
      }

      List<Object> results = new ArrayList<>();
      for( QueryRow row : filterProc ) {
        Object value = row.getColumn( 0 );
        // Null column values are left out of the options.
        if( value != null) {
          results.add( value );
        }
      }

      return results;
    }
    else {
      // Only QueryProcessorImpl supports filter options; other processors return null.
      return null;
    }
  }

  private List loadQueryResult( Bundle entityBundle ) {
    addFilters();
    // The count is taken after the filters are added, so it counts only filtered rows.
    _numFilteredEntries = QueryNumResultsCache.get().getNumResults( _processor );
    if( _settings.getSortSettings().length > 0 ) {
      InternalMethods.asIQueryResultInternal( _processor ).orderBy( getOrderByColumns() );
    }

    int maxPageResults = getMaxPageResults();
    if( maxPageResults > 0 ) {
      InternalMethods.asIQueryResultInternal( _processor ).setChunkingProcessor( new ResultSetChunkingProcessor( maxPageResults) );
    } else {
      _processor.setPageSize( -1 ); // turn off paging for the iterator default
    }

    // Reading starts at the page's first row: page 3 with page size 25 starts at row 50.
    Iterator iterator = _processor.iterator( getPageLowerLimit() );
    List<Object> displayList = new ArrayList<>();

    // A maxPageResults of 0 means not paged, so rows are read until the iterator ends.
    while( ((maxPageResults == 0) || (displayList.size() < maxPageResults)) && iterator.hasNext() ) {
      Object entry = iterator.next();
      if( (entityBundle != null) && (entry instanceof KeyableBean) ) {
        KeyableBean bean = (KeyableBean) entry;
        if( InternalMethods.asKeyableBeanInternal( bean ).canPersistToDatabase() ) {
          // Rows marked for deletion in the bundle are skipped. Other persistable beans are
          // replaced by the bean that entityBundle.add returns.
          if( InternalMethods.asBundleInternal( entityBundle ).isForDelete( bean.getID() ) ){
            continue;
          }
          entry = entityBundle.add( bean );
        }
      }
      displayList.add( entry );
    }

    return displayList;
  }

  private void addFilters() {
    // Non-persistent filters are cleared before filters are re-added, so repeated calls do not
    // stack the same filters.
    _processor.clearNonPersistentFilters();
    IFilter[] filters = _settings.getAllFilters();
    for( IFilter filter : filters ) {
      if( !(filter instanceof IQueryFilter) ) {
        throw new IllegalStateException( "A filter was defined on a query processor iterator that is not an IQueryFilter:" + filter );
      }
      _processor.addFilter( (IQueryFilter) filter );
    }
  }

  /**
   * Get lower limit of the page (start row number) where the current iterator is located
   *
   * @return lower limit of the page
   */
  private int getPageLowerLimit() {
    Paging paging = _settings.getPaging();

    if( paging.isPaged() ) {
      // adjust the current page of the Paging if it goes beyond the number of pages in the result
      validateCurrentPage(paging);

      // The offset uses the current page after validateCurrentPage has adjusted it.
      return ((paging.getCurrentPage() - 1) * getPageSize());
    } else {
      return 0; // start from beginning of results when not paged
    }
  }

  /**
   * Get the number of results to display per page of the current iterator
   *
   * @return number of results to display per page
   */
  private int getPageSize() {
    return _settings.getPaging().getPageSize();
  }

  /**
   * Get max number of results for the current page of the current iterator
   *
   * @return max results for the current page
   */
  private int getMaxPageResults() {
    // A result of 0 means no limit, and the whole result is read.
    int result = 0; // no max - return whole result (when not paged)

    if( _settings.getPaging().isPaged() ) {
      result = getPageSize();
    }
    return result;
  }

  /**
   * Get result-order columns for the current iterator
   *
   * @return result-order columns
   */
  private List<OrderByColumn> getOrderByColumns() {
    SortSetting[] sortSettings = _settings.getSortSettings();
    List<OrderByColumn> orderByColumns = new ArrayList<>();
    for( SortSetting sortSetting : sortSettings ) {
      OrderByColumn[] columns = sortSetting.getOrderByColumns( _processor );
      orderByColumns.addAll( Arrays.asList( columns ) );
    }

    /* If the sort contains one or more duplicate columns, remove duplicates,
     * keeping the first occurrence of each column path.
     */
    Set<String> columnPaths = new HashSet<>( );
    // Removing at i shifts later columns down, so i is decremented to examine the column that
    // moved into slot i. Column paths A, B, A, C become A, B, C.
    for (int i = 0; i < orderByColumns.size(); i++) {
      final OrderByColumn orderByColumn = orderByColumns.get( i );
      String columnPath = orderByColumn.getSortColumn().getFullPath();
      if (columnPaths.contains( columnPath )) {
        //noinspection SuspiciousListRemoveInLoop
        orderByColumns.remove( i );
        i--;
      } else {
        columnPaths.add( columnPath );
      }
    }
    return orderByColumns;
  }
}
