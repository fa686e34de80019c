package com.elnovio.pl.web.iterator.data;

import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.util.ArgCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for iterator data. It keeps a lazily created list of "new entries" that are shown after the
 * backing rows and are never filtered, sorted or paged.
 */
abstract class AbstractIteratorData
    implements IteratorData
{

  /**
   * Saves a new entry value in a list of new entries. These entry objects are to be displayed after the backing number
   * of entries in the iterator. These new entry values do not participate in sorting, filtering, or pagining logic. It
   * is assumed that if the new entry value exists in the table model for the iterator that it is supposed to be
   * displayed.
   *
   * @param entryValue an entry value to display after the iterator backing models display entries
   */
  public void addNewEntry( Object entryValue )
  {
    // The list is created on first add, so getNumNewEntries gives 0 and getNewEntryList gives null
    // until something is added.
    if ( _newEntryList == null )
    {
      _newEntryList = new ArrayList<>();
    }
    _newEntryList.add( entryValue );
  }

  /**
   * Removes an entry object that was added previously with a call to addNewEntry.
   *
   * @param entryValue the entry object to remove and not be displayed
   */
  public void removeEntry( Object entryValue )
  {
    boolean removed = false;
    if ( _newEntryList != null )
    {
      removed = _newEntryList.remove( entryValue );
    }

    if ( !removed )
    {
      // Throws for an unknown value, and also when no new entry was ever added.
      throw new IllegalArgumentException( "entry not found: " + entryValue );
    }

  }

  /**
   * Gets the number of entries that will be displayed with the iterator after filtering and paging.
   *
   * @return the number of entry values to display
   */
  public int getNumDisplayEntries()
  {
    // Counts only new entries; subclasses add their own displayed rows to this.
    return getNumNewEntries();
  }

  /**
   * Gets the number of entries that exist after filtering. Does not include the added "new entries".
   */
  public int getNumFilteredEntries()
  {
    // The base has no backing rows; subclasses add their filtered count to this 0.
    return 0;
  }

  public Object getDisplayEntryValueForDrilldown( int entryIndex ) throws IllegalArgumentException
  {
    return getDisplayEntryValue(entryIndex);
  }

  /**
   * Returns whether or not this iterator data has any unsaved entries.
   *
   * @return true if this iterator data has new entries, otherwise false
   */
  public boolean hasNewEntries()
  {
    return getNumNewEntries() > 0;
  }

  public IteratorData getIteratorDataForEntry( Destination destination )
  {
    return this;
  }

  protected final int getNumNewEntries()
  {
    return _newEntryList == null ? 0 : _newEntryList.size();
  }

  protected void checkDisplayIndex( int entryIndex )
  {
    if ( entryIndex < 0 || entryIndex >= getNumDisplayEntries() )
    {
      throw new IllegalArgumentException( "entry index " + entryIndex +
                                          "out of bounds; max entries = " +
                                          getNumDisplayEntries() );
    }
  }

  /**
   * Returns null, not an empty list, when nothing has been added.
   */
  protected final List getNewEntryList()
  {
    return _newEntryList;
  }

  protected void validateCurrentPage( Paging paging )
  {
    ArgCheck.nonNull( paging, "paging" );
    // Example: 25 filtered entries with page size 10 give ceil(2.5) = 3 pages; 0 entries give 0,
    // raised to 1.
    int numFilteredEntries = getNumFilteredEntries();
    //round up if there's a remainder of pages left over
    int lastPageNumber = (int) Math.ceil( (double) numFilteredEntries / paging.getPageSize() );
    //there should be at least 1 page, even if it's empty
    if ( lastPageNumber == 0 )
    {
      lastPageNumber = 1;
    }
    // Only clamps downward; a current page beyond the last becomes the last page.
    if ( paging.getCurrentPage() > lastPageNumber )
    {
      paging.setCurrentPage( lastPageNumber );
    }
  }

  abstract protected IteratorWidgetSettings getIteratorSetting();

  public void restoreSettingsToDestination(Destination destination) {
    destination.setIteratorSettingsToRestore( getIteratorSetting() );
  }

  private List<Object> _newEntryList;

}
