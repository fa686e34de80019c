/*
 * Holds iterator data backed by an in-memory list. The constructor runs the pipeline once:
 * filterList keeps entries that pass every filter, and sortList sorts that list in place with the
 * comparator from getSortComparator. pageList then cuts out the current page as _displayList;
 * subclasses override these hooks. Entries added through addNewEntry come after the page, and
 * counts, index lookups and sums include them. Sums accumulate BigDecimal, other Number and money
 * values into an IteratorSumValue.
 */
package com.elnovio.pl.web.iterator.data;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.util.ArgCheck;

import gw.api.financials.IMoney;
import gw.api.financials.IPairedMoney;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.IteratorUtils;

public class IteratorDataListImpl extends AbstractIteratorData {

  public PCFThisSymbolProvider getBaseSymbols() {
    return _baseSymbols;
  }

  public int getNumDisplayEntries() {
    // Counts the page plus the new entries, which the superclass count returns.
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

  public Object getDisplayEntryValue(int entryIndex)
      throws IllegalArgumentException {
    checkDisplayIndex(entryIndex);
    int dispListSize = _displayList.size();
    // Indexes past the page fall into new entries. With 10 displayed entries, index 11 returns new
    // entry 1.
    return entryIndex < dispListSize ? _displayList.get(entryIndex)
        : getNewEntryList().get(entryIndex - _displayList.size());
  }

  public void removeEntry( Object entryValue )
  {
    // Looks in the page first, and only then in the new entries, which throw if the value is
    // absent there too. When _displayList is a subList view, removal writes through to
    // _filteredList.
    boolean removed = _displayList.remove( entryValue );
    if ( !removed )
    {
      super.removeEntry( entryValue );
    }
  }

  public IteratorSumValue getReflectedSum(BaseMethodCall value,
                                          SumValueWidget sumValueWidget,
                                          Map entryValueToSumValueMap) {
    // Precomputed values from the map are used where present; other entries are evaluated through
    // the widget.
    return getSum( value, sumValueWidget, null, entryValueToSumValueMap );
  }

  public IteratorSumValue getSum(BaseMethodCall value,
                          SumValueWidget sumValueWidget,
                          String entrySymbolName) {
    return getSum( value, sumValueWidget, entrySymbolName, null );
  }

  private IteratorSumValue getSum( BaseMethodCall value,
                          SumValueWidget sumValueWidget,
                          String entrySymbolName, Map entryValueToSumValueMap ) {
    IteratorSumValue sum = new IteratorSumValue();
    List newEntries = getNewEntryList();
    // Sums the whole filtered list, not only the current page, plus any new entries.
    final Iterator iterator = newEntries == null ? _filteredList.iterator() : IteratorUtils.chainedIterator(
            _filteredList.iterator(),
            newEntries.iterator() );
    while ( iterator.hasNext() )
    {
      Object entryValue = iterator.next();
      Object evaluatedValue;
      if (entryValueToSumValueMap != null && entryValueToSumValueMap.containsKey(entryValue))
        evaluatedValue = entryValueToSumValueMap.get(entryValue);
      else
        evaluatedValue = sumValueWidget.getSumValueForEntryValue(value, entryValue);

      if (!(evaluatedValue instanceof IMoney))
      {
        if (evaluatedValue instanceof BigDecimal)
        {
          sum.addToSum((BigDecimal) evaluatedValue);
        } else if (evaluatedValue instanceof Number)
        {
          BigDecimal bigDec;
          try
          {
            // Other numbers go through their string form, so Integer 5 becomes 5. A value that
            // cannot be parsed is logged and rethrown.
            bigDec = new BigDecimal(evaluatedValue.toString());
          }
          catch (NumberFormatException e)
          {
            PLLoggerCategory.UI.error("Encountered NumberFormatException while converting " + evaluatedValue.toString() + " to a BigDecimal.");
            throw e;
          }
          sum.addToSum(bigDec);
        } else
        {
          // Only null is expected here, and it is passed to the sum as a null BigDecimal.
          assert (evaluatedValue == null) :
              "Can't calculate sum for value type " + evaluatedValue.getClass();
          sum.addToSum( (BigDecimal) null);
        }
      }
      else
      {
        IMoney moneyComponent = (IMoney) evaluatedValue;
        // Money adds its amount with its currency. A paired money value also adds its secondary
        // component to the alternate sum.
        sum.addToSum(moneyComponent.getAmount(), moneyComponent.getCurrency());
        if (moneyComponent instanceof IPairedMoney) {
          IMoney altMoneyComponent = ((IPairedMoney) moneyComponent).getSecondaryMoneyComponent();
          if (altMoneyComponent != null) {
            sum.addToAltSum(altMoneyComponent.getAmount(), altMoneyComponent.getCurrency());
          }
        }
        // Stops at once when the sum reports it is no longer available. This is checked only after
        // money values.
        if (!sum.isAvailable())
          break;
      }
    }
    return sum;
  }

  /*
   * @return whether the backing model is kept in sync with updates in the UI.
   */
  public boolean KeepingBackingModelInSync() {
    return true;
  }

  /**
   * Collects distinct non-null field values from the Bean entries of the filtered list. Their
   * order follows the HashSet.
   */
  public List<Object> getFilterOptions(IEntityPropertyInfo entityPropertyInfo) {
    Set<Object> results = new HashSet<Object>();
    for (Object entry : _filteredList) {
      if (entry instanceof Bean) {
        Object value = ((Bean) entry).getFieldValue(entityPropertyInfo);
        if (value != null)
          results.add(value);
      }
    }

    return new ArrayList<Object>(results);
  }

  IteratorDataListImpl(List backingList,
		       PCFThisSymbolProvider baseSymbols,
		       IteratorWidgetSettings settings) {
    // The finally block records the filtered row count and pops the frame even if a hook throws.
    ProfilerFrame frame = Profiler.push( ProfilerTag.CREATE_ITERATOR_DATA_LIST );
    try
    {
      _baseSymbols = baseSymbols;
      // Assigned before the hooks run, because filterList, sortList and pageList read _settings.
      _settings = settings;

      _filteredList = filterList(backingList);
      sortList(_filteredList, baseSymbols);
      _displayList = pageList(_filteredList, settings.getPaging());
    }
    finally
    {
      // _filteredList stays null if filterList throws.
      if (_filteredList != null) {
        frame.setCounterValue("IteratorDataListRows", _filteredList.size());
      }
      Profiler.pop( frame );
    }
  }

  protected List filterList(List backingList) {
    List<Object> result = new ArrayList<Object>();
    BeanBasedQueryFilter[] filters = _settings.getAllFilters();
    for (Object entry : backingList) {
      boolean accept = true;
      // With no filters, every entry is accepted.
      for (BeanBasedQueryFilter filter : filters) {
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
    // Without sort settings, the filtered order is kept.
    if (_settings.getSortSettings().length == 0)
      return;

    Comparator comparator = getSortComparator(baseSymbols);

    Collections.sort(displayList, comparator);
  }

  protected IteratorDataComparator getSortComparator(
      PCFThisSymbolProvider baseSymbols) {
    return new IteratorDataComparator(_settings, baseSymbols);
  }

  protected List pageList(List displayList, Paging paging) {
    ArgCheck.nonNull(paging, "paging");
    // An unpaged list shows the whole filtered list.
    if (!paging.isPaged())
      return displayList;
    validateCurrentPage(paging);
    // Pages are numbered from 1. With page 3, size 10 and 25 entries, the range is 20 to 25.
    int startIndex = paging.getPageSize() * (paging.getCurrentPage() - 1);
    int endIndex = Math.min(displayList.size(), paging.getPageSize()
        + startIndex);
    // The full list is returned as is, an empty range returns the immutable empty list, and
    // otherwise a subList view is returned.
    if (startIndex == 0 && endIndex == displayList.size()) {
      return displayList;
    } else if (startIndex >= endIndex) {
      return Collections.EMPTY_LIST;
    }
    return displayList.subList(startIndex, endIndex);
  }

  /**
   * Filtered and sorted entries across all pages.
   */
  protected List _filteredList;
  /**
   * The current page: _filteredList itself, a subList view of it, or an empty list.
   */
  protected List _displayList;
  protected IteratorWidgetSettings _settings;
  private PCFThisSymbolProvider _baseSymbols;

}
