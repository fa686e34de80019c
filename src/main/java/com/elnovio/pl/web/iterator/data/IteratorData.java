/*
 * Contract through which the iterator widget reads row counts, rows for display and drilldown, and
 * sums, and adds or removes entries. It also lets navigation find the data for an entry and
 * restore widget settings on a destination.
 */
package com.elnovio.pl.web.iterator.data;

import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.navigation.Destination;

import gw.entity.IEntityPropertyInfo;

import java.util.List;
import java.util.Map;

// Implemented both for wrapping an IteratorBackingData and for list-backed data.
public interface IteratorData
{
  int getNumDisplayEntries();

  int getNumFilteredEntries();

  /**
   * In the backing-data wrapper, entryIndex counts from 0 within the current page.
   */
  Object getDisplayEntryValue( int entryIndex ) throws IllegalArgumentException;

  Object getDisplayEntryValueForDrilldown( int entryIndex ) throws IllegalArgumentException;

  IteratorSumValue getSum( SumValueWidget<?> sumValueWidget, String entrySymbolName );

  IteratorSumValue getReflectedSum( SumValueWidget sumValueWidget, Map entryValueToNewValue );

  void addNewEntry( Object entryValue );

  void removeEntry( Object entryValue );

  boolean KeepingBackingModelInSync();

  boolean hasNewEntries();

  List<Object> getFilterOptions( IEntityPropertyInfo entityPropertyInfo );

  IteratorData getIteratorDataForEntry(Destination destination);

  public void restoreSettingsToDestination(Destination destination);
}
