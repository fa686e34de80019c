package com.elnovio.pl.web.search;

import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

/**
 * Configuration read by SearchPanelWidget. Its method handles are invoked with the widget as the
 * argument.
 */
public class SearchPanelWidgetConfig extends AbstractPanelDefWidgetConfig implements GeneratesClassCode {
  private IMethodHandle _searchCriteria;
  /**
   * A null handle, or a value of zero or less, means no limit. The handle must return a Number.
   */
  private IMethodHandle _maxSearchResults;
  private IMethodHandle _search;
  private LazyType _searchResultsType;
  private LazyType _searchCriteriaType;
  /**
   * Only Boolean.TRUE turns caching on.
   */
  private IMethodHandle _cachingEnabled;
  /**
   * This has effect only when the caching handle also returns true.
   */
  private boolean _resultCachingEnabled;
  protected String _criteriaName;
  protected String _resultsName;
  private IMethodHandle _searchOnEnter;
  /**
   * When false, search and clearing the results invalidate row iterator data.
   */
  private boolean _searchOnRefresh;
  private boolean _clearInvisibleInputs;


  /**
   * @return true if detail search results should be recomputed when user refreshes the screen.
   */
  public boolean isSearchOnRefresh() {
    return _searchOnRefresh;
  }

  /**
   * @return true if inputs that are not visible in the UI should be automatically nulled.
   */
  public boolean getClearInvisibleInputs() {
    return _clearInvisibleInputs;
  }

  /**
   * @return the name of the criteria property
   */
  public String getSearchCriteriaName() {
    return _criteriaName;
  }

  /**
   * @return the name of the results property
   */
  public String getSearchResultsName() {
    return _resultsName;
  }

  /**
   * @return the code deciding whether the search should be executed on entry to this location.  if null,
   *         then no search will be executed on enter.
   */
  public IMethodHandle getSearchOnEnter() {
    return _searchOnEnter;
  }

  /**
   * @return a method to initialize the search criteria.
   */
  public IMethodHandle getSearchCriteria() {
    return _searchCriteria;
  }

  /**
   * @return the block that is invoked to carry out the search.
   */
  public IMethodHandle getSearch() {
    return _search;
  }

  /**
   * Returns the code specifying whether caching is enabled or not.
   *
   * @return the code specifying whether caching is enabled or not.
   */
  public IMethodHandle getCachingEnabled() {
    return _cachingEnabled;
  }

  /**
   * @return the search return type
   */
  public IType getSearchResultsType() {
    // The type is resolved lazily on each call.
    return _searchResultsType.get();
  }

  /**
   * @return the search criteria type
   */
  public IType getSearchCriteriaType() {
    return _searchCriteriaType.get();
  }

  /**
   * @return true if result caching in enabled for this location, false otherwise
   */
  public boolean isResultCachingEnabled() {
    return _resultCachingEnabled;
  }

  /**
   * @return the maximum number of results that the search is allowed to find.
   */
  public IMethodHandle getMaxSearchResults() {
    return _maxSearchResults;
  }
}
