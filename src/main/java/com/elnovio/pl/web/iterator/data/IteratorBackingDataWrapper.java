/*
 * Adapts an IteratorBackingData source to the IteratorData interface. Construction pushes the
 * widget settings' filters into the source. Pages of entries are then fetched lazily from the
 * source with the current sort settings and cached by page number. Entry lookups and counts use
 * the current page from the Paging settings, and getNumDisplayEntries first clamps that page to
 * the last one. Sums are computed in memory over the source's entry stream when the source
 * supports it, otherwise by the source itself. Adding, removing, new-entry checks, filter options
 * and reflected sums throw UnsupportedOperationException.
 */
package com.elnovio.pl.web.iterator.data;

import com.google.common.collect.Maps;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.SortMethodHandle;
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

public class IteratorBackingDataWrapper<T, F extends IFilter> implements IteratorData {

  /**
   * Keyed by 1-based page number. Nothing in this class clears it, so each page is fetched from
   * the source at most once per wrapper, with the sortings in effect at that first fetch.
   */
  private final Map<Integer, List<T>> _resultsByPage = Maps.newHashMap();
  private final IteratorBackingData<T, F> _backingData;
  private final IteratorWidgetSettings _settings;
  private final PCFThisSymbolProvider _symbols;


  public IteratorBackingDataWrapper(IteratorBackingData<T, F> backingData,
                                          PCFThisSymbolProvider symbols,
                                          IteratorWidgetSettings settings){
    _backingData = backingData;
    _settings = settings;
    _symbols = symbols;
    // Filters are applied once, here, before any page can be fetched.
    applyFilters();
  }

  private List<F> getFilters(){
    IFilter[] iteratorFilters = _settings.getAllFilters();
    List<F> filters = new ArrayList<>();
    Class<F> filterType = _backingData.getFilterType();
    for(IFilter f: iteratorFilters){

      // One filter of the wrong type aborts the whole build, so the source never receives a
      // partial list.
      if(! filterType.isInstance(f)){
        throw new IllegalStateException("A filter was defined on a custom iterator that is not of the expected type, " + filterType);
      } else {
        filters.add(filterType.cast(f));
      }
    }
    return filters;
  }

  private void applyFilters(){
    List<F> compatibleFilters =getFilters();
    // An empty filter set resets the source's filters instead of applying an empty list.
    if (compatibleFilters.size() > 0){
      _backingData.applyFilters(compatibleFilters);
    } else {
      _backingData.resetFilters();
    }
  }

  @Override
  public boolean KeepingBackingModelInSync() {
    return false;
  }

  @Override
  public List<Object> getFilterOptions( IEntityPropertyInfo entityPropertyInfo ) {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public Object getDisplayEntryValue( final int entryIndex ) throws IllegalArgumentException {

    int numDisplayEntries = getNumDisplayEntries();
    // The index is relative to the current page, so its valid range is 0 up to the size of the
    // loaded page minus one.
    if( (entryIndex < 0) || (entryIndex >= numDisplayEntries) ) {
      throw new IllegalArgumentException( "entry index " + entryIndex + "out of bounds; max entries = "
                                          + getNumDisplayEntries() );
    }

    Paging paging = _settings.getPaging();


    // getNumDisplayEntries above has already clamped the current page, so this reads the same
    // cached page it counted.
    return getResultForPage(paging.getCurrentPage()).get(entryIndex);
  }

  @Override
  public IteratorSumValue getSum( final SumValueWidget<?> sumValueWidget, final String entrySymbolName ) {
    if (_backingData.supportsInMemorySumming()){
      return getInMemorySum(sumValueWidget, _backingData.getEntryStream());
    } else {
      // The sum widget's value expression is passed to the source as its code string.
      final IteratorSumResult sumResult = _backingData.calcSum(((SumValueWidgetConfig)sumValueWidget.getConfig()).getSumValue().getCodeString());
      if (sumResult.isMoney()) {
        IteratorSumValue sumValue = new IteratorSumValue();
        IMoney money = sumResult.getMoney();
        sumValue.addToSum(money.getAmount(), money.getCurrency());
        // For paired money, the secondary component is added to the alternate sum alongside the
        // primary amount.
        if(sumResult.isPairedMoney()) {
          IMoney altMoney = sumResult.getPairedMoney().getSecondaryMoneyComponent();
          sumValue.addToAltSum(altMoney.getAmount(), altMoney.getCurrency());
        }
        return sumValue;
      } else {
        return new IteratorSumValue(sumResult.getNumber());
      }
    }
  }

  private IteratorSumValue getInMemorySum(SumValueWidget sumValueWidget,Stream<T> entries){
    IteratorSumValue sumValue = new IteratorSumValue();

    // An empty stream leaves the freshly created sum untouched.
    entries.forEach(elem -> {
      sumValue.addToSum(sumValueWidget.getSumValueForEntryValue(elem));
    });

    return sumValue;
  }

  @Override
  public IteratorSumValue getReflectedSum( final SumValueWidget sumValueWidget,
                                           final Map entryValueToNewValue ) {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public int getNumDisplayEntries() {
    Paging paging = _settings.getPaging();
    validateCurrentPage(paging);
    return getResultForPage(paging.getCurrentPage()).size();
  }

  private List<?> getResultForPage(final int pageNum){
    Paging paging = _settings.getPaging();

    return _resultsByPage.computeIfAbsent(pageNum, (num) -> {
      // Pages are 1-based: with a page size of 10, page 3 starts at index 20 and asks for 10
      // entries, which the source may cut short on the last page.
      final int startIndex = paging.getPageSize() * (num-1);
      return _backingData.getEntries(startIndex, paging.getPageSize(), getSortings());
    });


  }

  /**
   * One sorting per sort setting, keeping the settings' order as sort priority.
   */
  private List<IteratorBackingDataSorting> getSortings() {
    return Stream.of(_settings.getSortSettings())
                 .map(this::fromSortSetting)
                 .collect(Collectors.toList());
  }

  private IteratorBackingDataSorting fromSortSetting(SortSetting sortSetting){

    List<String> sortFields = sortSetting.getSortValues()
            .stream()
            .map(expressionHandle -> {
              String sortValue;
              // Method handles contribute their original sort value rather than their code string.
              if(expressionHandle instanceof SortMethodHandle) {
                sortValue = ((SortMethodHandle) expressionHandle).getOriginalSortValue();
              } else {
                sortValue = expressionHandle.getCodeString();
              }
              return sortValue;
            })
            .collect(Collectors.toList());

    IteratorBackingDataSorting.Direction direction = mapDirection(sortSetting.getSortDirection());

    return IteratorBackingDataSorting.fromSortFieldsAndDirection(sortFields,direction);

  }

  private IteratorBackingDataSorting.Direction mapDirection(WidgetSortDirection dir){

    if( dir == WidgetSortDirection.ASCENDING) return IteratorBackingDataSorting.Direction.ASC;
    if( dir == WidgetSortDirection.DESCENDING) return IteratorBackingDataSorting.Direction.DESC;
    if( dir == WidgetSortDirection.NULL) return IteratorBackingDataSorting.Direction.NONE;

    // A null direction also ends here, since it matches none of the three constants.
    throw new IllegalArgumentException("Not recognizable sort direction: "+dir);
  }


  protected void validateCurrentPage( Paging paging ) {
    ArgCheck.nonNull( paging, "paging" );
    int numFilteredEntries = getNumFilteredEntries();
    // With 25 entries and a page size of 10, ceil(2.5) gives 3. With no entries the result is 0,
    // which is raised to 1 so that page 1 stays valid. The current page is only ever lowered,
    // never raised.
    int lastPageNumber = (int) Math.ceil((double) numFilteredEntries / paging.getPageSize());
    if (lastPageNumber == 0) {
      lastPageNumber = 1;
    }
    if (paging.getCurrentPage() > lastPageNumber) {
      paging.setCurrentPage(lastPageNumber);
    }
  }

  @Override
  public int getNumFilteredEntries(){
    // The count is whatever the source reports after the filters applied in the constructor.
    return _backingData.getNumEntries();
  }

  @Override
  public Object getDisplayEntryValueForDrilldown( final int entryIndex ) throws IllegalArgumentException {
    return getDisplayEntryValue(entryIndex);
  }

  @Override
  public void addNewEntry( final Object entryValue ) {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public void removeEntry( final Object entryValue ) {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public boolean hasNewEntries() {
    throw new UnsupportedOperationException("Not supported for custom data");
  }

  @Override
  public IteratorData getIteratorDataForEntry( final Destination destination ) {
    // All entries share this one wrapper, whatever the destination.
    return this;
  }

  @Override
  public void restoreSettingsToDestination( final Destination destination ) {
    // Handing over the settings object lets the destination restore this iterator's paging, sort
    // and filter state.
    destination.setIteratorSettingsToRestore(_settings);
  }
}
