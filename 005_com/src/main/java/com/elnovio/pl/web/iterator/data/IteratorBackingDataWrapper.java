/*
 * Adapts an IteratorBackingData source to the IteratorData contract so the iterator widget can
 * page, sort, filter and sum data it does not hold itself. Filters from the widget settings are
 * pushed into the backing data once, at construction. Each page request turns the settings'
 * current page and page size into a start index and a count, converts the sort settings into
 * backing-data sortings, and caches the returned list by page number. Counting clamps the current
 * page before the page is fetched, and reading an entry counts first. Editing, reflected sums and
 * filter options are unsupported and throw.
 */
package com.elnovio.pl.web.iterator.data;

import com.google.common.collect.Maps;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.iterator.settings.SortSetting;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.listview.cell.SumValueWidgetConfig;
import com.elnovio.pl.web.navigation.Destination;

import gw.api.filters.IFilter;
import gw.api.financials.IMoney;
import gw.api.iterator.IteratorBackingData;
import gw.api.iterator.IteratorBackingDataSorting;
import gw.api.iterator.IteratorSumResult;
import gw.entity.IEntityPropertyInfo;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Bridges the Iterator widget to a programmatic data source implementing the
 * gw.api.iterator.IteratorBackingData interface.
 */
public class IteratorBackingDataWrapper<T, F extends IFilter> implements IteratorData
{
  /**
   * Page number to the entries fetched for it. A page is fetched from the backing data at most
   * once and then served from here; nothing in this class removes entries, so sort settings are
   * read only on a page's first fetch.
   */
  private final Map<Integer, List<T>> _resultsByPage = Maps.newHashMap();
  private final IteratorBackingData<T, F> _backingData;
  private final IteratorWidgetSettings _settings;
  private final PCFThisSymbolProvider _symbols;

  public IteratorBackingDataWrapper(IteratorBackingData<T, F> backingData,
                                    PCFThisSymbolProvider symbols,
                                    IteratorWidgetSettings settings)
  {
    this._backingData = backingData;
    this._settings = settings;
    this._symbols = symbols;
    // Runs before any count or page fetch, so the backing data is already filtered when the widget
    // first asks for entries.
    applyFilters();
  }

  /**
   * Returns the list of filters passed via the settings. Throws if there are any non-matching filters found.
   * Returns a list of the same size as the input array.
   */
  private List<F> getFilters()
  {
    IFilter[] iteratorFilters = _settings.getAllFilters();
    List<F> filters = new ArrayList<F>();
    Class<F> filterType = _backingData.getFilterType();
    for (IFilter f : iteratorFilters)
    {
      // A filter of any other type aborts with an exception instead of being skipped, which is
      // what keeps the result the same size as the settings' array.
      if (!filterType.isInstance(f))
      {
        throw new IllegalStateException("A filter was defined on a custom iterator that is not of the expected type, " + filterType);
      }
      filters.add(filterType.cast(f));
    }
    return filters;
  }

  private void applyFilters()
  {
    List<F> compatibleFilters = getFilters();
    // An empty filter list resets the backing data's filters rather than applying an empty list.
    if (compatibleFilters.size() > 0)
    {
      _backingData.applyFilters(compatibleFilters);
    }
    else
    {
      _backingData.resetFilters();
    }

  }

  @Override
  public boolean KeepingBackingModelInSync()
  {
    return false;
  }

  @Override
  public List<Object> getFilterOptions(IEntityPropertyInfo entityPropertyInfo)
  {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public Object getDisplayEntryValue(int entryIndex) throws IllegalArgumentException
  {
    // Check that the current page contains the index.
    int numDisplayEntries = getNumDisplayEntries();
    // Valid indexes run from 0 to one less than the size of the current page; with 7 entries on
    // the page, index 7 is rejected.
    if (!(entryIndex >= 0 && entryIndex < numDisplayEntries))
    {
      throw new IllegalArgumentException("entry index " + entryIndex + "out of bounds; max entries = " +
                                             getNumDisplayEntries());

    }
    // The current page is read after getNumDisplayEntries has clamped it, so the page looked up
    // here is the one that was counted.
    Paging paging = _settings.getPaging();
    return getResultForPage(paging.getCurrentPage()).get(entryIndex);
  }

  /**
   * Sums in memory when the backing data supports it; otherwise the backing data calculates the sum.
   */
  @Override
  public IteratorSumValue getSum(SumValueWidget<?> sumValueWidget, String entrySymbolName)
  {
    if (_backingData.supportsInMemorySumming())
    {
      return getInMemorySum(sumValueWidget, _backingData.getEntryStream());
    }

    // Otherwise the sum expression's code string is handed to the backing data, which returns
    // either money or a plain number.
    IteratorSumResult sumResult = _backingData.calcSum(((SumValueWidgetConfig) sumValueWidget.getConfig()).getSumValue().getCodeString());

    if (sumResult.isMoney())
    {
      IteratorSumValue sumValue = new IteratorSumValue();

      IMoney money = sumResult.getMoney();
      sumValue.addToSum(money.getAmount(), money.getCurrency());
      // A paired money result also carries a secondary amount, which is added to the alternate sum
      // with its own currency.
      if (sumResult.isPairedMoney())
      {
        IMoney altMoney = sumResult.getPairedMoney().getSecondaryMoneyComponent();
        sumValue.addToAltSum(altMoney.getAmount(), altMoney.getCurrency());
      }
      return sumValue;
    }
    else
    {
      return new IteratorSumValue(sumResult.getNumber());
    }
  }

  private IteratorSumValue getInMemorySum(SumValueWidget sumValueWidget, Stream<T> entries)
  {
    IteratorSumValue sumValue = new IteratorSumValue();
    // Each entry's value comes from the sum widget and is accumulated; an empty stream yields a
    // freshly created IteratorSumValue with nothing added.
    entries.forEach(elem -> sumValue.addToSum(sumValueWidget.getSumValueForEntryValue(elem)));
    return sumValue;
  }

  @Override
  public IteratorSumValue getReflectedSum(SumValueWidget sumValueWidget, Map entryValueToNewValue)
  {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public int getNumDisplayEntries()
  {
    Paging paging = _settings.getPaging();
    // Clamps the current page first, so the count below comes from a page that exists.
    validateCurrentPage(paging);

    return getResultForPage(paging.getCurrentPage()).size();
  }

  private List<?> getResultForPage(int pageNum)
  {
    Paging paging = _settings.getPaging();
    // computeIfAbsent fetches a page only on its first request. Pages are numbered from 1, so page
    // 3 with page size 10 asks for 10 entries starting at index 20.
    return _resultsByPage.computeIfAbsent(pageNum, (num) ->
    {
      int startIndex = paging.getPageSize() * (num - 1);

      return _backingData.getEntries(startIndex, paging.getPageSize(), getSortings());
    });
  }

  private List<IteratorBackingDataSorting> getSortings()
  {
    // One sorting per sort setting, in the order the settings give them.
    return Stream.of(_settings.getSortSettings()).map(this::fromSortSetting).collect(Collectors.toList());
  }

  private IteratorBackingDataSorting fromSortSetting(SortSetting sortSetting)
  {
    // Each sort value contributes its expression's code string as a sort field.
    List<String> sortFields = sortSetting.getSortValues().stream().map(IMethodHandle::getCodeString).collect(Collectors.toList());
    IteratorBackingDataSorting.Direction direction = mapDirection(sortSetting.getSortDirection());

    return IteratorBackingDataSorting.fromSortFieldsAndDirection(sortFields, direction);
  }

  private IteratorBackingDataSorting.Direction mapDirection(WidgetSortDirection dir)
  {
    if(dir == WidgetSortDirection.ASCENDING)
    {
      return IteratorBackingDataSorting.Direction.ASC;
    }
    else if(dir == WidgetSortDirection.DESCENDING)
    {
      return IteratorBackingDataSorting.Direction.DESC;
    }
    else if(dir == WidgetSortDirection.NULL)
    {
      return IteratorBackingDataSorting.Direction.NONE;
    }
    else
    {
      // Null, or any value other than the three handled directions, ends here.
      throw new IllegalArgumentException("Not recognizable sort direction: " + dir);
    }
  }

  /**
   * Moves the current page back to the last page if it lies beyond the filtered entries.
   */
  protected void validateCurrentPage( Paging paging )
  {
    ArgCheck.nonNull(paging, "paging");
    int numFilteredEntries = getNumFilteredEntries();
    // The last page is the entry count divided by the page size, rounded up: 25 entries at 10 per
    // page give 3, so a current page of 5 is moved back to 3.
    int lastPageNumber = (int) (Math.ceil((double) numFilteredEntries / (double) paging.getPageSize()));
    // one page for no entries
    if (lastPageNumber == 0)
      lastPageNumber = 1;

    // Only pages past the end are adjusted; a current page below 1 is left as it is.
    if (paging.getCurrentPage() > lastPageNumber){
      paging.setCurrentPage(lastPageNumber);
    }
  }

  @Override
  public int getNumFilteredEntries()
  {
    // The count comes from the backing data, which had the filters applied in the constructor.
    return _backingData.getNumEntries();
  }

  @Override
  public Object getDisplayEntryValueForDrilldown(int entryIndex) throws IllegalArgumentException
  {
    // Returns the same entry as getDisplayEntryValue, with no unwrapping.
    return getDisplayEntryValue(entryIndex);
  }

  @Override
  public void addNewEntry(Object entryValue)
  {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public void removeEntry(Object entryValue)
  {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public boolean hasNewEntries()
  {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  /**
   * This object always backs exactly one iterator, so it is the data for any entry.
   */
  @Override
  public IteratorData getIteratorDataForEntry(Destination destination)
  {
    return this;
  }

  @Override
  public void restoreSettingsToDestination(Destination destination)
  {
    // Gives the destination this wrapper's settings object, so the same paging, sort and filter
    // settings can be restored there.
    destination.setIteratorSettingsToRestore(_settings);
  }
}
