/*
 * Runs a search panel that holds a criteria value and a results value, exposed to page code as two
 * named properties. On enter it restores criteria, and optionally results, from the session search
 * cache, or builds new criteria through the config's criteria handle. It may then search at once.
 * search() invokes the config's search handle, rejects results over the configured maximum and
 * posts a message when nothing is found. On leave the criteria, plus any non-empty results when
 * result caching is on, are moved into fresh bundles and written back to the cache.
 */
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
 * Implements the native property provider through getPropertyValue and setPropertyValue, which map
 * the config's criteria and results names onto the two fields below.
 */
public class SearchPanelWidget<T extends SearchPanelWidgetConfig> extends SectionWidget<T> implements PCFNativePropertyProvider {
  /**
   * Kept Serializable so it can be stored in the session search cache; when a location exists it
   * is the instance held by that location's bundle.
   */
  Serializable _criteriaValue;
  /**
   * May be null, a Java array, a type-system array, a List or an IQueryBeanResult; emptyResults
   * and getNumResults branch on these forms.
   */
  Object _resultsValue;

  // set on enter so the first input gets focus once rendered
  boolean _needInitialFocus;
  /**
   * Set only by resetSearchPanel and cleared after the reset runs, so one reset request causes
   * exactly one reset.
   */
  private boolean _shouldResetWidgets;

  @Override
  protected void afterPreRenderChildren(boolean inView) {
    super.afterPreRenderChildren(inView);
    // The deferred reset runs after super has pre-rendered the children, then the flag is cleared
    // so later renders skip it.
    if ( _shouldResetWidgets ) {
      // reset the state of inputs in the panel
      resetInputsAndWidgets();
      _shouldResetWidgets = false;
    }
    // Runs on every render but acts only while _needInitialFocus is set.
    setInitialFocusOnEnter();
  }

  public SearchPanelWidget(T config) {
    super(config);
  }

  /**
   * Evicts the old criteria from the location bundle before replacing it, so the bundle does not
   * keep a criteria object the panel no longer uses.
   */
  public void resetSearchCriteria() {
    if ( _criteriaValue != null ) {
      removeCriteriaFromLocationBundle();
    }

    // The handle runs against this widget, and its result must be Serializable or null; anything
    // else fails this cast.
    _criteriaValue = (Serializable) getConfig().getSearchCriteria().invoke(this);

    addCriteriaToLocationBundle();
  }

  private void removeCriteriaFromLocationBundle() {
    Location location = getLocation();
    if (location != null) {
      // With no location there is no bundle, and the criteria is simply left as it is.
      location.evictBeanFromBundle(_criteriaValue);
    }
  }

  private void addCriteriaToLocationBundle() {
    Location location = getLocation();
    if (location != null) {
      // The value returned by addBeanToBundle replaces the field, so later edits go to the
      // instance that belongs to the bundle.
      _criteriaValue = (Serializable) location.addBeanToBundle(_criteriaValue);
    }
  }

  protected void onEnter() {
    super.onEnter();

    // The cache lives on the web session, so restored state survives leaving and re-entering the
    // location within that session.
    SearchCache searchCache = PLDependencies.getWebController().getSession().getSearchCache();

    SearchCache.Entry cacheEntry = searchCache.restoreSearchData(this);

    // Both values are cleared first, so nothing from an earlier visit survives a cache miss or a
    // rejected cache entry.
    _criteriaValue = null;
    setResultsValue(null);

    if (cacheEntry != null && isCachingEnabled()) {
      Serializable cachedCriteria = cacheEntry.getSearchCriteria();

      // A bean whose bundle is null counts as abandoned and is not reused; the panel then falls
      // through to fresh criteria.
      if (cachedCriteria != null && criteriaNotAbandoned(cachedCriteria)) {
        // check that cachedCriteria is of the same type as the current type
        if (TypeUtil.isNominallyOrStructurallyAssignable(getSearchCriteriaType(), TypeSystem.getFromObject(cachedCriteria))) {
          _criteriaValue = cachedCriteria;
          addCriteriaToLocationBundle();

          // Results are restored only with result caching on; otherwise they stay null, which lets
          // search-on-enter run again.
          if (isResultCachingEnabled()) {
            setResultsValue(cacheEntry.getSearchResults());
          }
        }
      }
    }

    // Reached on any cache miss, when caching is disabled, on abandoned criteria or on a type
    // mismatch.
    if (_criteriaValue == null) {
      resetSearchCriteria();
    }

    // user-displayable exceptions from this search are tolerated (see safeSearch)
    if ((emptyResults(_resultsValue, true, false) && isSearchOnEnter())) {
      safeSearch();
    }

    _needInitialFocus = true;
  }

  /**
   * Rethrows unless a UserDisplayableException is the exception or in its cause chain. The
   * too-many-results error from innerSearch is such a case; it is only traced, and the results
   * keep their prior value.
   */
  private void safeSearch() {
    try {
      setResultsValue(innerSearch());
    }
    catch (RuntimeException e) {
      Throwable displayable = ExceptionUtil.findExceptionTypeOrCause(UserDisplayableException.class, e);
      if (displayable == null) {
        throw e;
      }
      else {
        PLLoggerCategory.UI.trace("Exception during searchOnEnter (may be fine)", e);
      }
    }
  }


  private boolean isResultCachingEnabled() {
    return getConfig().isResultCachingEnabled();
  }

  /**
   * Only an exact Boolean.TRUE enables caching; a missing handle, a null or a false return all
   * mean disabled.
   */
  private boolean isCachingEnabled() {
    IMethodHandle handler = getConfig().getCachingEnabled();
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

  /**
   * Apply focus to the first editable, focusable input in the search panel (if the location has no focus yet)
   */
  private void setInitialFocusOnEnter() {
    // A focus id already set on the location takes priority over this default focus.
    if (_needInitialFocus && !getLocation().hasFocusId()) {
      ValueWidget firstValueWidget = (ValueWidget) PCFElementFindUtil.findDescendantByCriteria(this, pcfElement ->
          pcfElement instanceof ValueWidget && ((ValueWidget) pcfElement).isEditable(null)
              && ((ValueWidget) pcfElement).isFocusable(null));
      if (firstValueWidget != null) {
        firstValueWidget.focus();
      }
      // Cleared even when no input matched, so the search is not repeated on every render.
      _needInitialFocus = false;
    }
  }

  @Override
  protected void onLeave() {
    super.onLeave();

    // Uses the same abandoned check as onEnter, so evicted bean criteria are never written to the
    // cache.
    if (isCachingEnabled() && criteriaNotAbandoned(_criteriaValue)) {
      saveSearchCriteriaToCache();
    }
  }

  /**
   * Any criteria that is not a Bean always passes; a Bean passes only while it still has a bundle.
   */
  private boolean criteriaNotAbandoned(Serializable criteria) {
    return !(criteria instanceof Bean) || ((Bean) criteria).getBundle() != null;
  }

  private Object innerSearch() {
    Object results = getConfig().getSearch().invoke(this);
    if (exceedsMax(results)) {
      // The message argument is the limit as text. For example, with a maximum of 50 the message
      // receives "50".
      throw new UserDisplayableException(new DisplayKey("Java.Search.TooManyResults"), Integer.toString(getMaxSearchResults()));
    }
    return results;
  }

  /**
   * -1 means no limit, because exceedsMax applies a limit only when it is above zero; the handle
   * must return a Number.
   */
  private int getMaxSearchResults() {
    return getConfig().getMaxSearchResults() == null
        ? -1 : ((Number) getConfig().getMaxSearchResults().invoke(this)).intValue();
  }

  /**
   * @return the type of the criteria (will know array-ness)
   */
  protected IType getSearchCriteriaType() {
    return getConfig().getSearchCriteriaType();
  }

  /**
   * @return the intrinsic type of the search results (could be array)
   */
  public IType getSearchResultsType() {
    return getConfig().getSearchResultsType();
  }

  /**
   * Execute the search.
   */
  public void search() {
    // Inputs and paging are reset before the search, so the results appear from page 1 with no
    // stale request values.
    resetInputsAndWidgets();

    try {
      setResultsValue(innerSearch());
    }
    catch (RuntimeException e) {
      // On failure the results become the empty result set before rethrowing, so results from an
      // earlier search are not shown with the error.
      clearSearchResults();
      throw e;
    }

    // if the search returned no results, show a message to the user
    if (emptyResults(_resultsValue, false, false)) {
      // if no results, display "no search results" message in the UI
      getLocation().getWebMessageContext().addRequestScopeMessage(
        new WebMessage(this, WebMessage.Severity.INFO, new UserDisplayableException(new DisplayKey("Java.Search.NoResults"))));
    }

    // Iterators are invalidated so they re-read the new results.
    refreshForChildren();
  }

  /**
   * Returns true if the result is null or an empty array/List/query result.
   *
   * @param searchResults the value of the results property.
   */
  boolean emptyResults(final Object searchResults, boolean bAddToLocationBundle, boolean bMoveToNewBundle) {
    if (searchResults == null) {
      return true;
    }

    // The location bundle wins when both flags are set. The bundle variable only marks that a move
    // was asked for, since addBeanToNewBundle makes its own bundle for each element.
    Location location = bAddToLocationBundle ? getLocation() : null;
    Bundle bundle = bMoveToNewBundle ? new EntityBundleImpl() : null;

    boolean isArrayReturnType = searchResults.getClass().isArray();
    // Java object arrays are rewritten in place; the branch below handles values the type system
    // reports as arrays that are not Java arrays.
    if (isArrayReturnType) {
      Object[] results = (Object[]) searchResults;
      if (location != null || bundle != null) {
        for (int i = 0; i < results.length; i++) {
          Object o = results[i];
          results[i] = location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o);
        }
      }
      return results.length == 0;
    } else if (TypeSystem.getFromObject(searchResults).isArray()) {
      IType iType = TypeSystem.getFromObject(searchResults);
      if (location != null || bundle != null) {
        for (int i = 0; i < iType.getArrayLength(searchResults); i += 1) {
          Object o = iType.getArrayComponent(searchResults, i);
          iType.setArrayComponent(searchResults, i, location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o));
        }
      }
      return iType.getArrayLength(searchResults) == 0;
    } else if (searchResults instanceof IQueryBeanResult) {
      //noinspection unchecked
      return QueryNumResultsCache.get().isEmpty( (IQueryBeanResult) searchResults );
    } else if (searchResults instanceof List) {
      // move each element into the location's bundle or into a new bundle
      List list = (List) searchResults;
      if (location != null || bundle != null) {
        for (int i = 0; i < list.size(); i++) {
          Object o = list.get(i);
          list.set(i, location != null ? location.addBeanToBundle(o) : addBeanToNewBundle(o));
        }
      }
      return list.isEmpty();
    }
    // Any other non-null value, such as a single bean, counts as non-empty.
    return false;
  }

  protected boolean exceedsMax(Object searchResults) {
    boolean exceedsMax = false;
    int maxSearchResults = getMaxSearchResults();
    if (maxSearchResults > 0) {
      //noinspection unchecked
      if (searchResults instanceof IQueryBeanResult) {
        // Counting stops at max + 1. For example, with max 50 a query of 1000 rows yields 51, and
        // 51 > 50 marks it as too many without counting every row.
        int boundedResults = QueryNumResultsCache.get().getNumResultsLimitedBy((IQueryBeanResult) searchResults, maxSearchResults + 1);
        exceedsMax = boundedResults > maxSearchResults;
      } else {
        // Unrecognised types give -1 and so never exceed the limit.
        exceedsMax = getNumResults(searchResults) > maxSearchResults;
      }
    }
    return exceedsMax;
  }

  protected int getNumResults(Object searchResults) {
    if (searchResults instanceof IQueryBeanResult) {
      //noinspection unchecked
      return QueryNumResultsCache.get().getNumResults((IQueryBeanResult) searchResults);
    } else if (searchResults instanceof List) {
      return ((List) searchResults).size();
    } else if (searchResults instanceof Object[]) {
      return ((Object[]) searchResults).length;
    } else {
      // Type-system arrays that are not Object[] also land here and report -1.
      return -1;
    }
  }

  /**
   * Resets the criteria, clears the results and marks the panel's inputs
   * to be reset before the next render.
   */
  public void resetSearchPanel() {
    resetSearchCriteria();
    // The input reset is deferred to afterPreRenderChildren instead of running here.
    _shouldResetWidgets = true;
    clearSearchResults();
  }

  /**
   * Clears the search results property.
   * <p/>
   * User-overridable.
   */
  public void clearSearchResults() {
    setResultsValue(getEmptyResultSet());
    refreshForChildren();
  }

  /**
   * Builds a typed empty value. An array results type gives a zero-length array of its component
   * type. A query type gives an EmptyQueryProcessor on its primary entity, and a parameterized
   * IQueryBeanResult gives one on its first type parameter. Other types, such as List, give null.
   */
  public Object getEmptyResultSet() {
    IType searchResultsIntrinsicType = getSearchResultsType();
    if (searchResultsIntrinsicType.isArray()) {
      return searchResultsIntrinsicType.getComponentType().makeArrayInstance(0);
    }
    else if (QueryTypes.isQueryType(searchResultsIntrinsicType)) {
      return new EmptyQueryProcessor( QueryTypes.getPrimaryEntityType( searchResultsIntrinsicType ) );
    }
    else if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(IQueryBeanResult.class), searchResultsIntrinsicType) && searchResultsIntrinsicType.isParameterizedType()) {
      IType iType = searchResultsIntrinsicType.getTypeParameters()[0];
      //noinspection unchecked
      return new EmptyQueryProcessor<>(iType);
    }
    return null;
  }

  private void setResultsValue(Object resultsValue) {
    _resultsValue = resultsValue;
  }

  private void resetInputsAndWidgets() {

    // Hidden inputs are cleared before request values are dropped, while their widgets are still
    // in place.
    if (isClearInvisibleInputs()) {
      clearInvisibleInputs();
    }
    getLocation().getWebMessageContext().clearMessages();

    // clear pending request values of the inputs in this panel
    List<InputWidget> descendents = PCFElementFindUtil.findDescendentsByClass( this, InputWidget.class );
    for (InputWidget input : descendents) {
      input.clearRequestValues();
    }

    // Only the first iterator found after this panel is reset to page 1.
    IteratorWidget iteratorWidget = (IteratorWidget) PCFElementFindUtil.findAfter( this, PCFElementByClassCriteria.ITERATOR_WIDGET);
    if (iteratorWidget != null) {
      IteratorWidgetSettings settings = iteratorWidget.getSettings();
      if (settings != null) {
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

  private boolean isSearchOnEnter() {
    IMethodHandle handler = getConfig().getSearchOnEnter();
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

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
   * @return true if inputs that are not visible in the UI should be
   *         automatically cleared (their values are nulled).
   */
  public boolean isClearInvisibleInputs() {
    return getConfig().getClearInvisibleInputs();
  }

  /**
   * Scans the whole screen, not just this panel, in two passes. The first collects the value
   * expression text of visible inputs; the second nulls hidden inputs whose expression is not in
   * that set. For example, if a hidden input and a visible input share one expression, the value
   * is kept.
   */
  private void clearInvisibleInputs() {
    List<InputWidget> descendants = PCFElementFindUtil.findDescendentsByClass(
      getScreen(), InputWidget.class);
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
            } catch (RuntimeException re) {
              // values that reject null are left as they are
            }
          }
        }
      }
    }
  }

  private void refreshForChildren() {
    // With search-on-refresh enabled nothing is invalidated here.
    if (!isSearchOnRefresh()) {
      PCFElementFindUtil.findDescendentsByClass(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET).forEach(IteratorWidget::invalidateIteratorData);
    }
  }

  private void saveSearchCriteriaToCache() {
    SearchCache searchCache = PLDependencies.getWebController().getSession().getSearchCache();
    Object resultsToCache;
    // Passing true for the move flag puts result beans into new bundles before caching; empty or
    // null results cache as null.
    if (isResultCachingEnabled() && !emptyResults(_resultsValue, false, true)) {
      resultsToCache = _resultsValue;
    } else {
      resultsToCache = null;
    }

    if (_criteriaValue != null) {
      // The field is reassigned, so after leaving, the panel holds the copy now in its own bundle.
      _criteriaValue = (Serializable) addBeanToNewBundle(_criteriaValue);
    }
    searchCache.saveSearchData(this, _criteriaValue, resultsToCache);
  }

  private Object addBeanToNewBundle(Object object) {
    // Values that are not KeyableBean are returned unchanged.
    if (object instanceof KeyableBean) {
      EntityBundleImpl newBundle = new EntityBundleImpl();
      KeyableBean origBean = (KeyableBean) object;
      // Beans that cannot persist are copied as a whole graph into the new bundle; the others are
      // added to it directly.
      if (!InternalMethods.asKeyableBeanInternal(origBean).canPersistToDatabase()) {
        KeyableBean bean = BundleUtil.copyBeanGraphToBundle(origBean, newBundle);
        // evict the beans read while copying so no pre-existing entities stay cached in the new bundle
        List list = newBundle.getReadBeans();
        for (Object beanObj : list) {
          KeyableBean keyableBean = (KeyableBean) beanObj;
          // Every bean read during the copy is evicted by id, so only the copied graph stays in
          // the new bundle.
          newBundle.evict(keyableBean.getID());
        }
        return bean;
      } else {
        return newBundle.add(origBean);
      }
    } else {
      return object;
    }
  }
  public Object getPropertyValue(String name) {
    // The criteria name is checked first, so if both names are equal the criteria wins; name must
    // not be null.
    if (name.equals(getConfig().getSearchCriteriaName())) {
      return _criteriaValue;
    }
    else if (name.equals(getConfig().getSearchResultsName())) {
      return _resultsValue;
    }
    else {
      return super.getPropertyValue(name);
    }
  }

  public void setPropertyValue(String name, Object value) {
    if (name.equals(getConfig().getSearchCriteriaName())) {
      // A value that is not Serializable fails this cast.
      _criteriaValue = (Serializable) value;
    }
    else if (name.equals(getConfig().getSearchResultsName())) {
      _resultsValue = value;
    }
    else {
      super.setPropertyValue(name, value);
    }
  }

}
