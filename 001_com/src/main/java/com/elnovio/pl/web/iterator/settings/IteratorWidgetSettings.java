package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgWithVariablesExpressionMethodCall;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.toolbar.TableFilterWrapper;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.util.ArgCheck;

import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the state of a iterator that the user can
 * alter.
 * <p/>
 * As the user alters the iterator state, various units
 * of data are placed in here.
 */
public class IteratorWidgetSettings {
  public IteratorWidgetSettings(Paging paging) {
    _paging = paging;
  }

  /**
   * Sort list and filter map are new containers but share their elements with copyFrom. Paging is
   * replaced, and the checksum field is set afresh, not copied.
   */
  public IteratorWidgetSettings(IteratorWidgetSettings copyFrom, Paging paging) {
    _sortSettings = new ArrayList<SortSetting>(copyFrom._sortSettings);
    _filters = new HashMap<String, TableFilterWrapper>(copyFrom._filters);
    _paging = paging;
    _fromCache = true;
  }

  public int getTypeSystemChecksum() {
    return _typeSystemChecksum;
  }

  /**
   * Removes all sort columns.
   */
  public void clearSort() {
    _sortSettings.clear();
  }

  /**
   * Selects a new primary sort column.  If the specified sort binding is already the primary sort column,
   * the sort order is reversed. It alters the existing primary and secondary if necessary
   */
  public void selectPrimarySort(List<OneArgWithVariablesExpressionMethodCall> newPrimarySort, OrderByColumnSource orderByColumnSource) {
    ArgCheck.nonNull(newPrimarySort, "newPrimarySort");

    // Removes null padding so index 0 and 1 really are the primary and secondary sorts.
    collapseSortSettings();

    // sanity check, if new primary sort is already the primary, reverse the direction if same.
    if (_sortSettings.size() > 0 && sortValuesEqual(newPrimarySort, getSortSetting(0).getSortValues())) {
      setSortSetting(0, getSortSetting(0).reverseDirection());
    } else {
      setSortSetting(0, new SortSetting(newPrimarySort, WidgetSortDirection.ASCENDING, orderByColumnSource));
    }

    // Choosing a primary sort drops any secondary sort.
    truncateSortSettings(1);
  }

  /**
   * Selects a new secondary sort column.
   * If the specified binding is the same as the primary column, the sort direction is reversed.
   * <p/>
   */
  public void selectSecondarySort(List<OneArgWithVariablesExpressionMethodCall> newSecondarySort, OrderByColumnSource orderByColumnSource) {
    ArgCheck.nonNull(newSecondarySort, "newSecondarySort");

    collapseSortSettings();

    // With no primary, or the same expression as the primary, this acts as a primary selection,
    // which also truncates to one setting.
    if (_sortSettings.size() == 0 || sortValuesEqual(newSecondarySort, getSortSetting(0).getSortValues())) {
      // no primary sort set yet, or same as the current primary sort, so set the primary
      selectPrimarySort(newSecondarySort, orderByColumnSource);
    } else if (_sortSettings.size() > 1 && sortValuesEqual(newSecondarySort, getSortSetting(1).getSortValues())) {
      // the same as the already set secondary sort, so reverse direction
      setSortSetting(1, getSortSetting(1).reverseDirection());
    } else {
      // default, we'll make it the secondary sort
      setSortSetting(1, new SortSetting(newSecondarySort, WidgetSortDirection.ASCENDING, orderByColumnSource));
    }

    // At most a primary and a secondary sort are kept.
    truncateSortSettings(2);
  }

  /**
   * @param sortValue The SortValue of the sort icon to return
   * @return The sort icon to draw on the iterator on the column with specified sort value or null if no sort
   *         icon is to be drawn on the column
   */
  public WebImage getSortIcon(List<OneArgWithVariablesExpressionMethodCall> sortValue) {
    collapseSortSettings();

    if (_sortSettings.size() > 0 && sortValuesEqual(sortValue, getSortSetting(0).getSortValues())) {
      // we have a sort icon for use on this primary sort expression, determine whether it's ascending or descending
      return (getSortSetting(0).getSortDirection() == WidgetSortDirection.ASCENDING ?
              ImageConstants.SORT_PRIMARY_ASCENDING :
              ImageConstants.SORT_PRIMARY_DESCENDING);
    } else if (_sortSettings.size() > 1 && sortValuesEqual(sortValue, getSortSetting(1).getSortValues())) {
      // we have a sort icon for use on this secondary sort expression, determine whether it's ascending or descending
      return (getSortSetting(1).getSortDirection() == WidgetSortDirection.ASCENDING ?
              ImageConstants.SORT_SECONDARY_ASCENDING :
              ImageConstants.SORT_SECONDARY_DESCENDING);
    } else {
      // no sort icon
      return null;
    }
  }

  public TableFilterWrapper getFilter(String name) {
    return _filters.get(name);
  }

  /**
   * Null removes the filter. The result is true only when the stored instance changed; this is a
   * reference comparison. The iterator, if given, is notified only then.
   */
  public boolean setFilter(String name, TableFilterWrapper filter, IteratorWidget iterator) {
    TableFilterWrapper oldFilter;
    if (filter == null) {
      oldFilter = _filters.remove(name);
    } else {
      oldFilter = _filters.put(name, filter);
    }
    // if the filter has changed notify the iterator
    if (oldFilter != filter && iterator != null) {
      iterator.filtersChanged();
    }
    return (oldFilter != filter);
  }

  public BeanBasedQueryFilter[] getAllFilters() {
    BeanBasedQueryFilter[] filters = new BeanBasedQueryFilter[_filters.size()];
    int i = 0;
    for (TableFilterWrapper filterWrapper: _filters.values()) {
      // Order follows HashMap iteration, not the order filters were set.
      filters[i++] = filterWrapper.getFilter();
    }
    return filters;
  }

  public void clearFilters() {
    _filters.clear();
  }

  public SortSetting[] getSortSettings() {
    collapseSortSettings();
    return _sortSettings.toArray(new SortSetting[_sortSettings.size()]);
  }

  /**
   * Pads with nulls so index i exists; setting index 1 on an empty list gives [null, s].
   * collapseSortSettings later removes the padding.
   */
  public void setSortSetting(int i, SortSetting sortSetting) {
    // null setting gonna be living in there for setting 1 if only setting 0 was set
    // remove it when remainder filled in
    while (i >= _sortSettings.size()) {
      _sortSettings.add(null);
    }
    _sortSettings.set(i, sortSetting);
  }

  public Paging getPaging() {
    return _paging;
  }

  public boolean isFromCache() {
    return _fromCache;
  }

  private void collapseSortSettings() {
    Iterator<SortSetting> iterator = _sortSettings.iterator();
    while (iterator.hasNext()) {
      SortSetting sortSetting = iterator.next();
      if (sortSetting == null)
        iterator.remove();
    }
  }

  private SortSetting getSortSetting(int index) {
    // Out-of-range indexes give null instead of throwing.
    return (index < 0 || index >= _sortSettings.size()) ? null : _sortSettings.get(index);
  }

  private void truncateSortSettings(int maxLength) {
    for (int i = _sortSettings.size() - 1; i >= maxLength; i--) {
      _sortSettings.remove(i);
    }
  }

  private boolean sortValuesEqual(List<OneArgWithVariablesExpressionMethodCall> sortValueA,
                                        List<? extends BaseMethodCall> sortValueB) {
    // Lists match when their code strings are equal pairwise, in the same order.
    if (sortValueA == sortValueB) {
      return true;
    }
    if (sortValueA == null || sortValueB == null || sortValueA.size() != sortValueB.size()) {
      return false;
    }
    for (int i = 0; i < sortValueA.size(); i++) {
      if (!sortValueA.get(i).getCodeString().equals(sortValueB.get(i).getCodeString())) {
        return false;
      }
    }
    return true;
  }


  /**
   * When an iterator widget takes its settings from the cache. Whether the iterator retains the same settings from
   * the last time the user visited.
   */
  public boolean isRetainedStateOfLastVisit() {
    return _retainedStateOfLastVisit;
  }

  /**
   * Tell the widget settings that the widget retained the settings of the last time the user visited the iterator.
   * Also mark the widget as coming from the cache.
   */
  public void setRetainedStateOfLastVisit() {
    _fromCache = true;
    _retainedStateOfLastVisit = true;
  }

  /**
   * Captured at construction; the cache will not store settings created before a type system
   * refresh.
   */
  private int _typeSystemChecksum = TypeSystem.getRefreshChecksum();

  private List<SortSetting> _sortSettings = new ArrayList<SortSetting>();
  private Map<String, TableFilterWrapper> _filters = new HashMap<String, TableFilterWrapper>();

  private Paging _paging;

  private boolean _fromCache = false;
  private boolean _retainedStateOfLastVisit;
}
