/*
 * Manages one search panel's criteria and results objects across page entry, page leave, searching
 * and resetting. On entry it restores criteria, and optionally results, from the session
 * SearchCache. If nothing usable is cached, it creates fresh criteria, and it may search straight
 * away. On leave it moves the criteria and any non-empty results into new bundles and saves them
 * to the cache. A search invokes the configured expression, rejects results over the configured
 * maximum and invalidates row iterators so they reload. Criteria and results are exposed to
 * expressions under their configured names, and a reset requested by resetSearchPanel is deferred
 * through _shouldResetWidgets until after the children pre-render.
 */
package com.elnovio.pl.web.search;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.data.QueryNumResultsCache;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.util.ExceptionUtil;

import gw.api.database.IQueryBeanResult;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A focused panel dealing with one search, either re-querying for results
 * or returning to a pristine state.  Manages criteria and results per search.
 */
public class SearchPanelWidget extends SectionWidget implements PCFNativePropertyProvider {
  /**
   * Caches the search criteria object to be queried against.
   */
  Serializable _criteriaValue;

  /**
   * Caches the last search performed from the search panel.
   */
  Object _resultsValue;

  /**
   * The deferred widget reset runs after the children have pre-rendered, and clearing the flag
   * makes it run once per resetSearchPanel call.
   */
  protected void afterPreRenderChildren(RenderContext existingRenderContext, boolean visible) {
    super.afterPreRenderChildren(existingRenderContext, visible);
    if (_shouldResetWidgets) {
      resetInputsAndWidgets();
      _shouldResetWidgets = false;
    }
  }

  public SearchPanelWidget(SearchPanelWidgetConfig config) {
    super(config);
  }

  /**
   * Replaces criteria with a new one
   */
  public void resetSearchCriteria() {
    // The old criteria is evicted from the location bundle before it is replaced; this is skipped
    // when no criteria exists yet.
    if (_criteriaValue != null) {
      removeCriteriaFromLocationBundle();
    }
    _criteriaValue = (Serializable) config().getSearchCriteria().invoke(this);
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
      // The object returned by the bundle is kept rather than the one that was passed in.
      _criteriaValue = (Serializable) location.addBeanToBundle(_criteriaValue);
    }
  }

  protected void onEnter() {
    super.onEnter();

    SearchCache searchCache = PLDependencies.getWebController().getSession().getSearchCache();
    SearchCache.Entry cacheEntry = searchCache.restoreSearchData(this);
    // Both values are cleared first so that state from an earlier visit does not survive when the
    // cache holds nothing usable.
    _criteriaValue = null;
    setResultsValue(null);
    if (cacheEntry != null && isCachingEnabled()) {
      Serializable cachedCriteria = cacheEntry.getSearchCriteria();
      // Cached criteria are used only when they are non-null, still attached to a bundle and
      // assignable to the configured criteria type; otherwise fresh criteria are created below.
      if (cachedCriteria != null && criteriaNotAbandoned(cachedCriteria) &&
         getSearchCriteriaType().isAssignableFrom(TypeSystem.getFromObject(cachedCriteria))) {
        _criteriaValue = cachedCriteria;
        // add it to the bundle
        addCriteriaToLocationBundle();
        // Results are restored only together with valid cached criteria; in every other case they
        // stay null.
        if (isResultCachingEnabled()) {
          setResultsValue(cacheEntry.getSearchResults());
        }
      }
    }
    if (_criteriaValue == null) {
      resetSearchCriteria();
    }

    // A true flag makes emptyResults add each array or list element to the location bundle. Null
    // results count as empty, so a search on enter runs whenever no results were restored.
    if (emptyResults(_resultsValue, true, false) && isSearchOnEnter()) {
      safeSearch();
    }
  }

  /**
   * Unlike search, this swallows any exception whose cause chain contains a
   * UserDisplayableException, such as too many results, and logs it at trace level; other
   * exceptions are rethrown. It neither resets widgets nor invalidates iterators.
   */
  private void safeSearch() {
    try {
      setResultsValue(innerSearch());
    } catch (RuntimeException e) {
      Throwable displayable = ExceptionUtil.findExceptionTypeOrCause(UserDisplayableException.class, e);
      if (displayable == null) {
        throw e;
      } else {
        // this shouldn't be a hard failure
        PLLoggerCategory.UI.trace("Exception during searchOnEnter (may be fine)", e);
      }
    }
  }

  private boolean isResultCachingEnabled() {
    return config().isResultCachingEnabled();
  }

  private boolean isCachingEnabled() {
    BaseMethodCall handler = config().getCachingEnabled();
    // Caching is off when there is no handler or when the handler returns anything other than
    // Boolean.TRUE, including null.
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

  protected void onLeave() {
    super.onLeave();


    if (isCachingEnabled() && criteriaNotAbandoned(_criteriaValue)) {
      saveSearchCriteriaToCache();
    }
  }

  private boolean criteriaNotAbandoned(Serializable criteria) {
    // Non-Bean criteria always count as live, while a Bean counts as live only while it still has
    // a bundle.
    return !(criteria instanceof Bean) || ((Bean) criteria).getBundle() != null;
  }

  private Object innerSearch() {
    Object results = config().getSearch().invoke(this);
    // With a maximum of 50 and 51 results, this throws with "50" as the message argument.
    if (exceedsMax(results)) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Search_TooManyResults,
          Integer.toString(getMaxSearchResults()));
    }
    return results;
  }

  private int getMaxSearchResults() {
    if (config().getMaxSearchResults() == null) {
      // A value of -1 means no limit, because exceedsMax checks only positive maxima.
      return -1;
    } else {
      // The configured expression must evaluate to a Number.
      return ((Number) config().getMaxSearchResults().invoke(this)).intValue();
    }
  }

  protected IType getSearchCriteriaType() {
    return (IType) config().getSearchCriteriaType().get();
  }

  public IType getSearchResultsType() {
    return (IType) config().getSearchResultsType().get();
  }

  /**
   * Carries out a search using the embedded criteria.
   */
  public void search() {
    // If the search fails, the results are emptied before the exception is rethrown, so stale
    // results are not left showing.
    resetInputsAndWidgets();

    try {
      setResultsValue(innerSearch());
    } catch (RuntimeException e) {
      clearSearchResults();
      throw e;
    }
    // An empty result adds an informational "no results" message for this request; this step
    // relies on getLocation being non-null.
    if (emptyResults(_resultsValue, false, false)) {
      getLocation().getWebMessageContext().addRequestScopeMessage(new WebMessage(this,
          WebMessage.Severity.INFO,
          new UserDisplayableException(PLDisplayKeys.Java_Search_NoResults)));
    }
    refreshForChildren();
  }

  /**
   * Reports whether the results are empty and can optionally re-home array or list elements in
   * place. bAddToLocationBundle adds each element to the location bundle, while bMoveToNewBundle
   * gives each element its own new bundle; the location takes precedence when both are set. Null
   * counts as empty, and unrecognised kinds count as non-empty.
   */
  boolean emptyResults(Object searchResults, boolean bAddToLocationBundle, boolean bMoveToNewBundle) {
    if (searchResults == null) {
      return true;
    }

    Location location = bAddToLocationBundle ? getLocation() : null;
    // This bundle only acts as a flag, because addBeanToNewBundle creates a separate bundle for
    // each element.
    EntityBundle bundle = bMoveToNewBundle ? new EntityBundleImpl() : null;
    boolean isArrayReturnType = searchResults.getClass().isArray();

    if (isArrayReturnType) {
      Object[] results = (Object[]) searchResults;
      if (location != null || bundle != null) {
        for (int i = 0; i < results.length; i++) {
          Object o = results[i];
          results[i] = location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o);
        }
      }
      return results.length == 0;
    }
    else if (TypeSystem.getFromObject(searchResults).isArray()) {
      IType iType = TypeSystem.getFromObject(searchResults);

      if (location != null || bundle != null) {
        for (int i = 0; i < iType.getArrayLength(searchResults); i++) {
          Object o = iType.getArrayComponent(searchResults, i);
          iType.setArrayComponent(searchResults,i, location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o));
        }
      }
      return iType.getArrayLength(searchResults) == 0;
    } else if (searchResults instanceof IQueryBeanResult) {
      // Query results are never re-homed, and their emptiness comes from the shared count cache.
      return QueryNumResultsCache.get().isEmpty((IQueryBeanResult) searchResults);
    } else if (searchResults instanceof List) {
      List list = (List) searchResults;

      if (location != null || bundle != null) {
        for (int i = 0; i < list.size(); i++) {
          Object o = list.get(i);
          list.set(i, location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o));
        }
      }
      return list.isEmpty();
    }
    return false;
  }

  protected boolean exceedsMax(Object searchResults) {
    boolean exceedsMax = false;
    int maxSearchResults = getMaxSearchResults();
    if (maxSearchResults > 0) {
      if (searchResults instanceof IQueryBeanResult) {
        // Counting stops at max + 1, which is enough to detect overflow without a full count; with
        // a maximum of 100, counting stops at 101.
        int boundedResults = QueryNumResultsCache.get().getNumResultsLimitedBy((IQueryBeanResult)searchResults,
            maxSearchResults + 1);
        exceedsMax = boundedResults > maxSearchResults;
      } else {
        // getNumResults returns -1 for unknown kinds, so those never exceed the maximum.
        exceedsMax = getNumResults(searchResults) > maxSearchResults;
      }
    }
    return exceedsMax;
  }

  protected int getNumResults(Object searchResults) {
    if (searchResults instanceof IQueryBeanResult) {
      return QueryNumResultsCache.get().getNumResults((IQueryBeanResult)searchResults);
    } else if (searchResults instanceof List) {
      return ((List) searchResults).size();
    } else if (searchResults instanceof Object[]) {
      return ((Object[]) searchResults).length;
    } else {
      return -1;
    }
  }

  /**
   * Results in the search screen assuming an initial state (fresh search
   * with no results)
   */
  public void resetSearchPanel() {
    // New criteria are created first, the widget reset is deferred to pre-render, and then the
    // results are emptied and the iterators invalidated.
    resetSearchCriteria();
    _shouldResetWidgets = true;
    clearSearchResults();
  }



  /**
   * Empties the search results, resetting the panel's state
   */
  public void clearSearchResults() {
    setResultsValue(getEmptyResultSet());
    refreshForChildren();
  }

  public Object getEmptyResultSet() {
    IType searchResultsIntrinsicType = getSearchResultsType();
    // A results type of Foo[] gives a zero-length Foo array; query types give an
    // EmptyQueryProcessor over the entity type, and a parameterized IQueryBeanResult uses its
    // first type parameter.
    if (searchResultsIntrinsicType.isArray()) {
      return searchResultsIntrinsicType.getComponentType().makeArrayInstance(0);
    } else if (searchResultsIntrinsicType instanceof IQueryType) {
      return new EmptyQueryProcessor(((IQueryType) searchResultsIntrinsicType).getEntityType());
    } else if (TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(searchResultsIntrinsicType) &&
            searchResultsIntrinsicType.isParameterizedType()) {
      return new EmptyQueryProcessor(searchResultsIntrinsicType.getTypeParameters()[0]);
    }
    // Any other results type produces null, which emptyResults also treats as empty.
    return null;
  }

  private void setResultsValue(Object resultsValue) {
    _resultsValue = resultsValue;
  }

  private void resetInputsAndWidgets() {
    // clear invisible inputs if we need to
    if (isClearInvisibleInputs()) {
      clearInvisibleInputs();
    }

    // Messages are cleared here, which is why the "no results" message in search is added only
    // after this reset.
    getLocation().getWebMessageContext().clearMessages();
    // clear out any edit input value
    List<InputWidget> descendents = PCFElementFindUtil.findDescendents(this, InputWidget.class);
    for (InputWidget input : descendents) {
      input.clearRequestValues();
    }
    // reset the iterator's paging, if possible
    IteratorWidget iteratorWidget = (IteratorWidget) PCFElementFindUtil.findAfter(this, PCFElementByClassCriteria.ITERATOR_WIDGET);
    if (iteratorWidget != null) {
      IteratorWidgetSettings settings = iteratorWidget.getSettings();
      if (settings != null) {
        settings.getPaging().setCurrentPage(1);
      }
    }
  }

  public String getCriteriaName() {
    return config().getSearchCriteriaName();
  }

  public String getResultsName() {
    return config().getSearchResultsName();
  }

  /**
   * Returns true if we should automatically search on enter to this page
   */
  private boolean isSearchOnEnter() {
    BaseMethodCall handler = config().getSearchOnEnter();
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

  /**
   * Returns true if the panel is configured to search on refresh.
   */
  public boolean isSearchOnRefresh() {
    return config().isSearchOnRefresh();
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
   * If true, this panel will clear out the value of any non-visible input
   * upon a search, resetting it to null.
   */
  public boolean isClearInvisibleInputs() {
    return config().getClearInvisibleInputs();
  }

  private void clearInvisibleInputs() {
    // This searches the whole screen, not only this panel.
    List<InputWidget> descendents = PCFElementFindUtil.findDescendents(getScreen(), InputWidget.class);
    // These are the code strings of the visible inputs' value expressions, so that a hidden input
    // bound to the same expression does not null out the value a visible input edits.
    Set<String> visibles = new HashSet<String>();
    for (InputWidget descendent : descendents) {
      if (descendent.isVisible()) {
        ValueWidget valueWidget = descendent.getValueWidget();
        if (valueWidget != null && valueWidget.getValueExpression() != null) {
          visibles.add(valueWidget.getValueExpression().getCodeString());
        }
      }
    }
    for (InputWidget descendent : descendents) {
      if (!descendent.isVisible()) {
        ValueWidget valueWidget = descendent.getValueWidget();
        if (valueWidget != null) {
          BaseMethodCall value = valueWidget.getValueExpression();
          if (value != null && !visibles.contains(value.getCodeString())) {
            // A failure to set null is ignored per input, so one failing input does not stop the
            // rest from being cleared.
            try {
              valueWidget.setModelValue(null);
            } catch (RuntimeException e) {
              // it's ok, suppress
            }
          }
        }
      }
    }
  }

  private void refreshForChildren() {
    // Row iterators are invalidated only when the panel does not search on refresh, so that they
    // reload from the new results.
    if (!isSearchOnRefresh()) {
      for (Iterator iterator = PCFElementFindUtil.findDescendents(this, RowIteratorWidget.class).iterator(); iterator.hasNext();) {
        IteratorWidget iterWidget = (RowIteratorWidget) iterator.next();
        iterWidget.invalidateIteratorData();
      }
    }
  }

  private void saveSearchCriteriaToCache() {
    SearchCache searchCache = PLDependencies.getWebController().getSession().getSearchCache();
    Object resultsToCache;
    // The true move flag copies each array or list element into its own new bundle in place before
    // caching; query results are passed through unchanged.
    if (isResultCachingEnabled() && !emptyResults(_resultsValue, false, true)) {
      resultsToCache = _resultsValue;
    } else {
      resultsToCache = null;
    }
    if (_criteriaValue != null) {
      // The criteria are also moved into a fresh bundle before they are stored.
      _criteriaValue = (Serializable) addBeanToNewBundle(_criteriaValue);
    }
    searchCache.saveSearchData(this, _criteriaValue, resultsToCache);
  }

  /**
   * Non-KeyableBean values come back unchanged. A bean that cannot persist has its graph copied
   * into a new bundle, with read beans evicted from that bundle, while a persistable bean is
   * simply added to a new bundle.
   */
  private Object addBeanToNewBundle(Object object) {
    if (object instanceof KeyableBean) {
      EntityBundleImpl newBundle = new EntityBundleImpl();
      KeyableBean origBean = (KeyableBean) object;
      if (!origBean.canPersistToDatabase()) {
        KeyableBean bean = BundleUtil.copyBeanGraphToBundle(origBean, newBundle);
        // evict all read beans from the new bundle
        List list = newBundle.getReadBeans();
        for (Object beanObj : list) {
          KeyableBean keyableBean = (KeyableBean) beanObj;
          newBundle.evict(keyableBean.getId());
        }
        return bean;
      } else {
        return newBundle.add(origBean);
      }
    }
    return object;
  }

  private SearchPanelWidgetConfig config() {
    return (SearchPanelWidgetConfig) getCompiledElement();
  }

  public Object getPropertyValue(String name) {
    // The criteria name is checked first, so if both configured names are equal, the criteria win.
    if (name.equals(config().getSearchCriteriaName())) {
      return _criteriaValue;
    } else if (name.equals(config().getSearchResultsName())) {
      return _resultsValue;
    } else {
      return super.getPropertyValue(name);
    }
  }

  public void setPropertyValue(String name, Object value) {
    if (name.equals(config().getSearchCriteriaName())) {
      // The value must be Serializable, otherwise the cast throws a ClassCastException.
      _criteriaValue = (Serializable) value;
    } else if (name.equals(config().getSearchResultsName())) {
      _resultsValue = value;
    } else {
      super.setPropertyValue(name, value);
    }
  }

  /**
   * Set by resetSearchPanel and consumed once in afterPreRenderChildren.
   */
  private boolean _shouldResetWidgets;
}
