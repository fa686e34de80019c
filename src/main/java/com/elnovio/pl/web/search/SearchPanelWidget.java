package com.elnovio.pl.web.search;

import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.data.QueryNumResultsCache;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.WebMessage;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* A container widget that holds search criteria and search results for a screen. Criteria and results are exposed as
* named properties, and may be cached in the session's search cache when the screen is left.
*/
public class SearchPanelWidget<T extends SearchPanelWidgetConfig> extends SectionWidget<T> implements PCFNativePropertyProvider {
  Serializable _criteriaValue;
  Object _resultsValue;
  boolean _needInitialFocus;
  private boolean _shouldResetWidgets;

  @Override
  protected void afterPreRenderChildren(boolean visible) {
    super.afterPreRenderChildren(visible);
    if (_shouldResetWidgets) {
      resetInputsAndWidgets();
      // The flag is cleared so the reset happens only once per request.
      _shouldResetWidgets = false;
    }
    // Runs after the children are pre-rendered, so the focusable descendants can be found.
    setInitialFocusOnEnter();
  }

  public SearchPanelWidget(T config) {
    super(config);
  }

  /** Resets the search criteria on the screen. */
  public void resetSearchCriteria() {
    // The previous criteria are evicted before they are replaced, so the location bundle does not
    // keep both.
    if (_criteriaValue != null) {
      removeCriteriaFromLocationBundle();
    }
    _criteriaValue = (Serializable) getConfig().getSearchCriteria().invoke(this);
    addCriteriaToLocationBundle();
  }

  private void removeCriteriaFromLocationBundle() {
    Location location = getLocation();
    if (location != null) {
      location.evictBeanFromBundle(_criteriaValue);
    }
  }

  private void addCriteriaToLocationBundle() {
    Location location = getLocation();
    if (location != null) {
      // The bundle's instance replaces the field, so later edits go to the bean held by the
      // location bundle.
      _criteriaValue = (Serializable) location.addBeanToBundle(_criteriaValue);
    }
  }

  @Override
  protected void onEnter() {
    super.onEnter();

    SearchCache searchCache = PLDependencies.getWebController().getSession().getSearchCache();
    SearchCache.Entry cacheEntry = searchCache.restoreSearchData(this);

    // Both values are cleared before restoring, so values from a previous visit never survive a
    // failed restore.
    _criteriaValue = null;
    setResultsValue(null);
    if (cacheEntry != null && isCachingEnabled()) {
      // Restore criteria data
      Serializable cachedCriteria = cacheEntry.getSearchCriteria();
      // Cached criteria are discarded if they belong to an abandoned bundle or no longer match the
      // configured criteria type. In that case the criteria are reset below.
      if (cachedCriteria != null
          && criteriaNotAbandoned(cachedCriteria)
          && TypeUtil.isNominallyOrStructurallyAssignable(getSearchCriteriaType(), TypeSystem.getFromObject(cachedCriteria))) {
        _criteriaValue = cachedCriteria;
        addCriteriaToLocationBundle();

        // Restore results only if we validated the criteria
        if (isResultCachingEnabled()) {
          setResultsValue(cacheEntry.getSearchResults());
        }
      }
    }

    // Reset criteria if necessary. This can happen for any of the reasons above... i.e. criteria not cached, job abandoned,
    // or impedance mismatch.
    if (_criteriaValue == null) {
      resetSearchCriteria();
    }

    // emptyResults runs first because it also adds the restored result beans to the location
    // bundle. It must run even when search-on-enter is off.
    if (emptyResults(_resultsValue, true, false) && isSearchOnEnter()) {
      safeSearch();
    }

    _needInitialFocus = true;
  }

  private void safeSearch() {
    try {
      setResultsValue(innerSearch());
    } catch (RuntimeException e) {
      // Only user-displayable errors are swallowed during search-on-enter. Any other runtime
      // exception is rethrown.
      Throwable displayable = ExceptionUtil.findExceptionTypeOrCause(UserDisplayableException.class, e);
      if (displayable == null) {
        throw e;
      }
      PLLoggerCategory.UI.trace("Exception during searchOnEnter (may be fine)", e);
    }
  }

  private boolean isResultCachingEnabled() {
    return getConfig().isResultCachingEnabled();
  }

  private boolean isCachingEnabled() {
    IMethodHandle handler = getConfig().getCachingEnabled();
    // A missing handle, or any result other than Boolean.TRUE, disables caching.
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

  private void setInitialFocusOnEnter() {
    // An existing focus id takes precedence. The flag is cleared even when no editable, focusable
    // widget is found, so focus is attempted only once.
    if (_needInitialFocus && !getLocation().hasFocusId()) {
      ValueWidget firstValueWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria(
            this, pcfElement -> pcfElement instanceof ValueWidget
                             && ((ValueWidget) pcfElement).isEditable(null)
                             && ((ValueWidget) pcfElement).isFocusable(null));
      if (firstValueWidget != null) {
        firstValueWidget.focus(Location.FocusOriginType.ENTER_SEARCH);
      }
      _needInitialFocus = false;
    }
  }

  @Override
  protected void onLeave() {
    super.onLeave();

    if (isCachingEnabled() && criteriaNotAbandoned(_criteriaValue)) {
      saveSearchCriteriaToCache();
    }
  }

  private boolean criteriaNotAbandoned(Serializable criteria) {
    // Criteria that are not beans always count as not abandoned. A bean counts as abandoned only
    // when it has no bundle.
    return !(criteria instanceof Bean) || ((Bean)criteria).getBundle() != null;
  }

  /**
   * Method to perform a search and return the results.
   */
  private Object innerSearch() {
    Object results = getConfig().getSearch().invoke(this);
    if (exceedsMax(results)) {
      throw new UserDisplayableException(new DisplayKey("Java.Search.TooManyResults"), Integer.toString(getMaxSearchResults()));
    }
    return results;
  }

  /**
   * Returns the maximum number of search results.
   */
  private int getMaxSearchResults() {
    if (getConfig().getMaxSearchResults() == null) {
      // -1 means no maximum is configured.
      return -1;
    } else {
      // The configured expression must return a Number.
      return ((Number) getConfig().getMaxSearchResults().invoke(this)).intValue();
    }
  }

  /**
   * Returns the type of the search criteria for this search panel.
   * @return the type of the search criteria
   */
  protected IType getSearchCriteriaType() {
    return getConfig().getSearchCriteriaType();
  }

  /**
   * Returns the type of the search results for this search panel.
   * @return The type of the search results
   */
  public IType getSearchResultsType() {
    return getConfig().getSearchResultsType();
  }

  /**
   * Runs the configured search and stores its results. Adds an informational message when nothing was found.
   */
  public void search() {
    // Messages are cleared before the search, so the "no results" message added below is not
    // removed.
    resetInputsAndWidgets();
    try {
      setResultsValue(innerSearch());
    } catch (RuntimeException e) {
      // On failure, results are replaced by an empty set so stale results are not shown. The
      // exception is still rethrown.
      clearSearchResults();
      throw e;
    }
    if (emptyResults(_resultsValue, false, false)) {
      getLocation().getWebMessageContext().addRequestScopeMessage(
            new WebMessage(this, WebMessage.Severity.INFO, new UserDisplayableException(new DisplayKey("Java.Search.NoResults"))));
    }
    refreshForChildren();
  }

  boolean emptyResults(final Object searchResults, boolean bAddToLocationBundle, boolean bMoveToNewBundle) {
    if (searchResults == null) {
      return true;
    }
    Location location = bAddToLocationBundle ? getLocation() : null;
    Bundle bundle = bMoveToNewBundle ? new EntityBundleImpl() : null;
    boolean isArrayReturnType = searchResults.getClass().isArray();
    if (isArrayReturnType) {
      Object[] results = (Object[]) searchResults;
      if (location != null || bundle != null) {
        for (int i = 0; i < results.length; i++) {
          Object o = results[i];
          // Array elements are replaced in place with the bundle-owned instances.
          results[i] = location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o);
        }
      }
      return results.length == 0;
    }
    else if (TypeSystem.getFromObject(searchResults).isArray())
    {
      IType iType = TypeSystem.getFromObject(searchResults);
      if (location != null || bundle != null) {
        for (int i = 0; i < iType.getArrayLength(searchResults); i++) {
          Object o = iType.getArrayComponent(searchResults, i);
          iType.setArrayComponent(searchResults, i, location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o));
        }
      }
      return iType.getArrayLength(searchResults) == 0;
    }
    else if (searchResults instanceof IQueryBeanResult) {
      return QueryNumResultsCache.get().isEmpty((IQueryBeanResult) searchResults);
    }
    else if (searchResults instanceof List) {
      List list = (List) searchResults;
      if (location != null || bundle != null) {
        // When both a location and a new bundle are requested, the location bundle wins. The same
        // holds for the array branches.
        if (location == null) {
          list.replaceAll(this::addBeanToNewBundle);
        } else {
          list.replaceAll(location::addBeanToBundle);
        }
      }
      return list.isEmpty();
    }
    // Result types that are not recognised are treated as non-empty.
    return false;
  }

  /**
   * Returns true if search results exceed the maximum number of search results (if one has been defined).
   */
  protected boolean exceedsMax(Object searchResults) {
    boolean exceedsMax = false;
    int maxSearchResults = getMaxSearchResults();
    // A maximum of zero or less, including -1 when none is configured, disables the check.
    if (maxSearchResults > 0) {
      if (searchResults instanceof IQueryBeanResult) {
        // Counting stops one row past the maximum, so a large query is never fully counted. With a
        // maximum of 100, at most 101 rows are counted, and 101 > 100 means the limit is exceeded.
        int boundedResults = QueryNumResultsCache.get().getNumResultsLimitedBy((IQueryBeanResult) searchResults, maxSearchResults + 1);
        exceedsMax = boundedResults > maxSearchResults;
      } else {
        // Types that are not counted report -1, so they never exceed the maximum.
        exceedsMax = getNumResults(searchResults) > maxSearchResults;
      }
    }
    return exceedsMax;
  }

  protected int getNumResults(Object searchResults) {
    if (searchResults instanceof IQueryBeanResult) {
      return QueryNumResultsCache.get().getNumResults((IQueryBeanResult) searchResults);
    } else if (searchResults instanceof List) {
      return ((List) searchResults).size();
    } else if (searchResults instanceof Object[]) {
        return ((Object[])searchResults).length;
    } else {
      return -1; // other collection types are not counted
    }
  }

  /**
   * Reset both the search criteria and the search results of this search panel.
   */
  public void resetSearchPanel() {
    resetSearchCriteria();
    // The widget reset is deferred to afterPreRenderChildren and runs once there.
    _shouldResetWidgets = true;
    clearSearchResults();
  }

  public void clearSearchResults() {
    setResultsValue(getEmptyResultSet());
    refreshForChildren();
  }

  public Object getEmptyResultSet() {
    IType searchResultsIntrinsicType = getSearchResultsType();
    // Array types give a zero-length array. Query types give an empty query processor. Any other
    // type gives null.
    if (searchResultsIntrinsicType.isArray()) {
      return searchResultsIntrinsicType.getComponentType().makeArrayInstance(0);
    }
    else if (QueryTypes.isQueryType(searchResultsIntrinsicType)) {
      return new EmptyQueryProcessor(QueryTypes.getPrimaryEntityType(searchResultsIntrinsicType));
    }
    else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(IQueryBeanResult.class), searchResultsIntrinsicType) &&
             searchResultsIntrinsicType.isParameterizedType()) {
      // The first type parameter is cast to an entity type.
      IType iType = searchResultsIntrinsicType.getTypeParameters()[0];
      return new EmptyQueryProcessor((IEntityType) iType);
    }
    else {
      return null;
    }
  }

  private void setResultsValue(Object resultsValue) {
    _resultsValue = resultsValue;
  }

  /**
   * Clears invisible inputs if configured, clears the location's messages and the 'request' values of all descendant
   * inputs, and resets the following iterator to its first page.
   */
  private void resetInputsAndWidgets() {
    if (isClearInvisibleInputs()) {
      clearInvisibleInputs();
    }

    getLocation().getWebMessageContext().clearMessages();
    List<InputWidget> descendants = PCFElementFindUtil.findDescendentsByClass(this, InputWidget.class);
    for (InputWidget input : descendants) {
      input.clearRequestValues();
    }
    IteratorWidget iteratorWidget = (IteratorWidget) PCFElementFindUtil.findAfter(this, PCFElementByClassCriteria.ITERATOR_WIDGET);
    if (iteratorWidget != null) {
      IteratorWidgetSettings settings = iteratorWidget.getSettings();
      if (settings != null) {
        // A new search always starts on the first page of the following iterator.
        settings.getPaging().setCurrentPage(1);
      }
    }
  }

  public String getCriteriaName() {
    return getConfig().getSearchCriteriaName();
  }

  public String getResultsName() {
    return getConfig().getSearchResultsName();
  }

  /**
   * Returns true if search should be performed when screen is first entered.
   */
  private boolean isSearchOnEnter() {
    IMethodHandle handler = getConfig().getSearchOnEnter();
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

  /**
   * Returns true if search should be performed when screen is refresh.
   */
  public boolean isSearchOnRefresh() {
    return getConfig().isSearchOnRefresh();
  }

  public Serializable getCriteriaValue() {
    return _criteriaValue;
  }

  public void setCriteriaValue(Serializable criteriaValue) {
    _criteriaValue = criteriaValue;
  }

  public Object getResultsValue() {
    return _resultsValue;
  }

  /**
   * Return true if invisible widgets should be cleared after a user hits the search button.
   */
  public boolean isClearInvisibleInputs() {
    return getConfig().getClearInvisibleInputs();
  }

  /**
   * Clears the values of invisible inputs on the screen whose value expression is not shared by any visible input.
   */
  private void clearInvisibleInputs() {
    List<InputWidget> descendants = PCFElementFindUtil.findDescendentsByClass(getScreen(), InputWidget.class);
    // Value expressions of visible inputs are collected first. An invisible input that shares one
    // of them is not cleared, because that would clear a value still shown.
    Set<String> visibles = new HashSet<>();
    for (InputWidget descendant : descendants) {
      if (descendant.isVisible()) {
        ValueWidget valueWidget = descendant.getValueWidget();
        if (valueWidget != null && valueWidget.getValueExpression() != null) {
          visibles.add(valueWidget.getValueExpression().getCodeString());
        }
      }
    }
    for (InputWidget descendant : descendants) {
      if (!descendant.isVisible()) {
        ValueWidget valueWidget = descendant.getValueWidget();
        if (valueWidget != null) {
          IMethodHandle value = valueWidget.getValueExpression();
          if (value != null && !visibles.contains(value.getCodeString())) {
            try {
              valueWidget.setModelValue(null);
            } catch (RuntimeException e) {
              // ignore any exceptions while trying to clear values with validation on setter
            }
          }
        }
      }
    }
  }

  private void refreshForChildren() {
    // Iterator data is invalidated only when search-on-refresh is off.
    if (!isSearchOnRefresh()) {
      PCFElementFindUtil.findDescendentsByClass(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET).forEach(IteratorWidget::invalidateIteratorData);
    }
  }

  private void saveSearchCriteriaToCache() {
    SearchCache searchCache = PLDependencies.getWebController().getSession().getSearchCache();

    Object resultsToCache;
    // Passing true for bMoveToNewBundle also moves each result bean into its own new bundle as a
    // side effect. This happens before caching. Query results are checked for emptiness but are
    // not moved.
    if (isResultCachingEnabled() && !emptyResults(_resultsValue, false, true)) {
      resultsToCache = _resultsValue;
    } else {
      resultsToCache = null;
    }
    if (_criteriaValue != null) {
      // The cached criteria are moved out of the location bundle into a new bundle. The field is
      // reassigned, so it then refers to the moved instance.
      _criteriaValue = (Serializable) addBeanToNewBundle(_criteriaValue);
    }
    searchCache.saveSearchData(this, _criteriaValue, resultsToCache);
  }

  private Object addBeanToNewBundle(Object o) {
    if (o instanceof KeyableBean) {
      EntityBundleImpl newBundle = new EntityBundleImpl();
      KeyableBean origBean = (KeyableBean) o;
      if (!InternalMethods.asKeyableBeanInternal(origBean).canPersistToDatabase()) {
        // Beans that cannot be persisted are copied, together with their graph, into the new bundle.
        KeyableBean bean = BundleUtil.copyBeanGraphToBundle(origBean, newBundle);
        // Evict the beans that were only read into the new bundle by the copy.
        for ( KeyableBean keyableBean : newBundle.getReadBeans()) {
          newBundle.evict( keyableBean.getID() );
        }
        return bean;

      }
      // otherwise just add the bean
      return newBundle.add(origBean);
    }
    // Values that are not KeyableBean are returned unchanged.
    return o;
  }

  @Override
  public Object getPropertyValue(String name) {
    if (name.equals(getCriteriaName())) {
      return _criteriaValue;
    } else if (name.equals(getResultsName())) {
      return _resultsValue;
    } else {
      return super.getPropertyValue(name);
    }
  }

  @Override
  public void setPropertyValue(String name, Object value) {
    if (name.equals(getCriteriaName())) {
      _criteriaValue = (Serializable) value;
    } else if (name.equals(getResultsName())) {
      _resultsValue = value;
    } else {
      super.setPropertyValue(name, value);
    }
  }
}
