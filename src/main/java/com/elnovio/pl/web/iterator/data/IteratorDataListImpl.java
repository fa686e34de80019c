package com.elnovio.pl.web.iterator.data;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.listview.cell.SumValueWidget;

import gw.api.filters.IBeanFilter;
import gw.api.filters.IFilter;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An Iterator where search data is cached and any further additions are immediately reflected in the iterator,
 * by adding them to the backing display result set.
 *
 */
public class IteratorDataListImpl extends AbstractIteratorData {

  /**
   * Either the same list as _displayList (unpaged, or the page covers everything) or the list that
   * _displayList is a subList view of. Removals through _displayList therefore also change this
   * list and getNumFilteredEntries.
   */
  protected List _filteredList;
  protected List _displayList;
  protected IteratorWidgetSettings _settings;
  private PCFThisSymbolProvider _baseSymbols;

  /**
   * Builds the list once: filter, then sort, then page. Entries added later come from the
   * superclass's new-entry list, not from backingList.
   */
  IteratorDataListImpl(List backingList, PCFThisSymbolProvider baseSymbols, IteratorWidgetSettings settings) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.CREATE_ITERATOR_DATA_LIST);
    try {
      _baseSymbols = baseSymbols;
      // Must be set before filterList and sortList, which read the filters and sort settings from
      // it.
      _settings = settings;
      _filteredList = filterList(backingList);
      sortList(_filteredList, baseSymbols);
      _displayList = pageList(_filteredList, settings.getPaging());
    } finally {
      // Null when filterList threw, so the row counter is skipped but the frame is still popped.
      if (_filteredList != null) {
        frame.setCounterValue("IteratorDataListRows", _filteredList.size());
      }
      Profiler.pop(frame);
    }
  }

  public PCFThisSymbolProvider getBaseSymbols(){
    return _baseSymbols;
  }

  @Override
  public int getNumDisplayEntries() {
    return _displayList.size() + super.getNumDisplayEntries();
  }

  @Override
  public int getNumFilteredEntries() {
    return _filteredList.size() + super.getNumFilteredEntries();
  }

  @Override
  protected IteratorWidgetSettings getIteratorSetting() {
    return _settings;
  }

  /**
   * Indices past the page map into the new-entry list. For example, with 10 rows on the page,
   * index 12 returns new entry 2.
   */
  @Override
  public Object getDisplayEntryValue(int entryIndex) throws IllegalArgumentException {
    checkDisplayIndex(entryIndex);
    int dispListSize = _displayList.size();
    return entryIndex < dispListSize ? _displayList.get(entryIndex) : getNewEntryList().get(entryIndex - _displayList.size());
  }

  @Override
  public void removeEntry(Object entryValue) {
    boolean removed = _displayList.remove(entryValue);
    if (!removed) { // item not in core view, add to removed entries
      super.removeEntry(entryValue);
    }
  }

  /**
   * Returns the sum of all the values computed by a sumValueWidget where the entry from
   * the datasource was remapped to a new value in the map. The object
   * should respond to widget configurations just like the entries in the list.
   * @param sumValueWidget that has the configuration of this sum
   * @param entryValueToNewValue a map of entry values to new values (objects) that should
   *                             be used in place of the old data source value
   * @return an IteratorSumValue
   */
  @Override
  public IteratorSumValue getReflectedSum(SumValueWidget sumValueWidget, Map entryValueToNewValue) {
    return getSum(sumValueWidget, null, entryValueToNewValue);
  }

  /**
   * Returns the sum of all the values computed by a sumValueWidget.
   * @param sumValSymbolName is not used in this implementation
   * @param sumValueWidget
   * @return an IteratorSumValue
   */
  @Override
  public IteratorSumValue getSum(SumValueWidget sumValueWidget, String sumValSymbolName) {
    return getSum(sumValueWidget, sumValSymbolName, null);
  }

  /**
   * Sums every filtered entry across all pages, followed by new entries, not just the displayed
   * page. A mapped value replaces the widget's value even when the mapped value is null, because
   * containsKey is checked rather than get.
   */
  @SuppressWarnings({"unchecked"})
  private IteratorSumValue getSum(SumValueWidget<?> sumValueWidget, String sumValSymbolName, Map entryValueToSumValueMap) {
    IteratorSumValue sum = new IteratorSumValue();

    List newEntries = getNewEntryList();
    Iterator iterator = newEntries==null
                        ? _filteredList.iterator()
                        : IteratorUtils.chainedIterator(_filteredList.iterator(), newEntries.iterator());
    while (iterator.hasNext()) {
      Object entryValue = iterator.next();
      Object evaluatedValue;
      if (entryValueToSumValueMap != null && entryValueToSumValueMap.containsKey(entryValue)) {
        evaluatedValue = entryValueToSumValueMap.get(entryValue);
      } else {
        evaluatedValue = sumValueWidget.getSumValueForEntryValue(entryValue);
      }
      sum.addToSum(evaluatedValue);
    }

    return sum;
  }

  @Override
  public boolean KeepingBackingModelInSync() {
    return true;
  }

  @Override
  public List<Object> getFilterOptions(IEntityPropertyInfo entityPropertyInfo) {
    Set<Object> results = new HashSet<Object>();

    for (Object entry : _filteredList) {
      if (entry instanceof Bean) {
        Object value = InternalMethods.asBeanInternal((Bean) entry).getRawFieldValue(entityPropertyInfo);
        if (value != null) {
          results.add(value);
        }
      }
    }
    return new ArrayList<Object>(results);
  }

  /**
   * Every configured filter must be an IBeanFilter. One that is not fails construction with
   * IllegalStateException.
   */
  protected List<IBeanFilter> getFilters() {
    IFilter[] iteratorFilters = _settings.getAllFilters();
    List<IBeanFilter> filters = new ArrayList<IBeanFilter>();
    for (IFilter f : iteratorFilters) {
      if (!(f instanceof IBeanFilter)) {
        throw new IllegalStateException("A filter was defined on a List iterator that is not a IBeanFilter: " + f);
      }
      filters.add((IBeanFilter) f);
    }
    return filters;
  }

  /**
   * Keeps an entry only when every filter accepts it, stopping at the first rejection. With no
   * filters, every entry is kept in backing order.
   */
  protected List filterList(List backingList) {
    List result = new ArrayList();
    List<IBeanFilter> filters = getFilters();

    for (Object entry : backingList) {
      boolean accept = true;

      for (IBeanFilter filter : filters) {
        if (!filter.applyFilter(entry)) {
          accept = false;
          break;
        }
      }
      if (accept) {
        result.add(entry);
      }
    }
    return result;
  }

  private void sortList(List displayList, PCFThisSymbolProvider baseSymbols) {
    // With no sort settings the backing order is left unchanged.
    if (_settings.getSortSettings().length == 0) {
      return;
    }
    Comparator comparator = getSortComparator(baseSymbols);
    Collections.sort(displayList, comparator);
  }

  protected IteratorDataComparator getSortComparator(PCFThisSymbolProvider baseSymbols) {
    return new IteratorDataComparator(_settings, baseSymbols);
  }

  /**
   * Page numbers are 1-based. For example, page size 25 on page 3 gives start 50 and end min(size,
   * 75). With 60 rows that is subList(50, 60).
   */
  protected List pageList(List displayList, Paging paging) {
    ArgCheck.nonNull(paging, "paging");

    if (!paging.isPaged()) {
      return displayList;
    }
    validateCurrentPage(paging);
    int startIndex = paging.getPageSize() * (paging.getCurrentPage() - 1);
    int endIndex = Math.min(displayList.size(), paging.getPageSize() + startIndex);
    // A single page that holds everything returns the list itself rather than a view.
    if ((startIndex == 0) && (endIndex == displayList.size())) {
      return displayList;
    }
    // Invalid result set
    if (startIndex >= endIndex) {
      return Collections.emptyList();
    }
    return displayList.subList(startIndex, endIndex);
  }

}
