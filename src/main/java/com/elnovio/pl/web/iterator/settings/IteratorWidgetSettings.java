package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.SortMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.toolbar.TableFilterWrapper;

import gw.api.filters.IFilter;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Sort, grouping, filter and paging state of one iterator widget. Group settings come first in the
 * effective sort and current sort settings are layered over them.
 */
public class IteratorWidgetSettings
{

  private int _typeSystemChecksum;
  private List<SortSetting> _currentSortSettings;
  private List<SortSetting> _configSortSettings;
  private boolean _usingUserDefinedSortSettings;
  private List<SortSetting> _groupSettings;
  private Map<String, TableFilterWrapper> _filters;
  private Paging _paging;
  private boolean _fromCache;
  private boolean _retainedStateOfLastVisit;

  public IteratorWidgetSettings( Paging paging )
  {
    // Recorded so the cache stores these settings only if the type system has not refreshed since
    // they were built.
    _typeSystemChecksum = TypeSystem.getRefreshChecksum();
    _currentSortSettings = new ArrayList<SortSetting>();
    _configSortSettings = new ArrayList<SortSetting>();
    _usingUserDefinedSortSettings = false;
    _groupSettings = new ArrayList<SortSetting>();
    _filters = new HashMap<String, TableFilterWrapper>();
    _paging = paging;
    _fromCache = false;
  }

  /**
   * The lists and the filter map are copied, but the SortSetting and filter objects in them are
   * shared with the source. Paging is not copied.
   */
  public IteratorWidgetSettings( IteratorWidgetSettings copyFrom, Paging paging )
  {
    _typeSystemChecksum = TypeSystem.getRefreshChecksum();
    _currentSortSettings = new ArrayList<SortSetting>( copyFrom._currentSortSettings );
    _configSortSettings = new ArrayList<SortSetting>( copyFrom._configSortSettings );
    _usingUserDefinedSortSettings = copyFrom.isUsingUserDefinedSortSettings();
    _groupSettings = new ArrayList<SortSetting>( copyFrom._groupSettings );
    _filters = new HashMap<String, TableFilterWrapper>( copyFrom._filters );
    _paging = paging;
    _fromCache = true;
  }

  public int getTypeSystemChecksum()
  {
    return _typeSystemChecksum;
  }

  /**
   * Defines a sort to use the passed-in IMethodHandles, and replace all current sort settings that may be defined.
   * Is supposed to be called when user clicks the column header and in very specific scenarios when the iterator 
   * sort gets changed programmatically.
   *
   * @param newPrimarySort list of user selected sort value expressions and Properties
   * @param orderByColumnSource OrderByColumnSource for new sort
   * @param sortDirection primary sort direction
   */
  public void userSelectedPrimarySort( List<? extends IMethodHandle> newPrimarySort, OrderByColumnSource orderByColumnSource, WidgetSortDirection sortDirection )
  {
    setSortSetting( 0, new SortSetting( newPrimarySort, sortDirection, orderByColumnSource, null), false );
    // Blow away any secondary sort settings
    truncateSortSettings( 1 );
    setUserDefinedSort( true );
  }

  public void setConfiguredSort()
  {
    resetToConfiguredSort();
    setUserDefinedSort( false );
  }

  private void resetToConfiguredSort()
  {
    _currentSortSettings.clear();
    // With no configured sort the current sort ends up empty.
    if( _configSortSettings != null && _configSortSettings.size() > 0 )
    {
      _currentSortSettings = new ArrayList<>( _configSortSettings );
    }
  }

  private void setUserDefinedSort( boolean userDefinedSortSetting )
  {
    _usingUserDefinedSortSettings = userDefinedSortSetting;
  }

  public WidgetSortDirection getSortDirection( List<? extends IMethodHandle> sortValues )
  {
    // Removes null placeholders before matching. Returns null when no current setting has these
    // sort values.
    collapseSortSettings();
    for( SortSetting sortSetting : _currentSortSettings )
    {
      if ( sortValuesEqual( sortValues, sortSetting.getSortValues() ) )
      {
        return sortSetting.getSortDirection();
      }
    }
    return null;
  }

  public TableFilterWrapper getFilter( String name )
  {
    return _filters.get( name );
  }

  public boolean setFilter( String name, TableFilterWrapper filter, IteratorWidget iterator )
  {
    TableFilterWrapper oldFilter;
    if( filter == null )
    {
      oldFilter = _filters.remove( name );
    }
    else
    {
      oldFilter = _filters.put( name, filter );
    }

    // Compared by identity: storing the same wrapper instance again reports no change and fires no
    // notification. A null filter removes the entry.
    if( oldFilter != filter )
    {
      if( iterator != null )
      {
        iterator.filtersChanged();
      }
    }
    return oldFilter != filter;
  }

  public IFilter[] getAllFilters()
  {
    IFilter[] filters = new IFilter[_filters.size()];
    int i = 0;
    for( TableFilterWrapper filterWrapper : _filters.values() )
    {
      filters[i++] = filterWrapper.getFilter();
    }
    return filters;
  }

  public void clearFilters()
  {
    _filters.clear();
  }

  public SortSetting[] getRawSortSettings()
  {    
    collapseSortSettings();
    // current sort settings with first one removed if it matches the outer-most field
    // of the current group (if one is set).
    List<SortSetting> settings = new ArrayList<SortSetting>( _currentSortSettings );
    // The leading sort is dropped only when another one remains and it matches the outermost
    // group.
    if( settings.size() > 1 &&
        !_groupSettings.isEmpty() &&
        sortValuesEqual( settings.get( 0 ).getSortValues(), _groupSettings.get( 0 ).getSortValues() ) )
    {
      settings.remove( 0 );
    }
    
    return settings.toArray( new SortSetting[ settings.size() ] );
  }

  public SortSetting[] getGroupSettings()
  {
    return _groupSettings.toArray( new SortSetting[ _groupSettings.size() ] );
  }

  public SortSetting[] getSortSettings()
  {
    collapseSortSettings();
    // group settings with current sort settings layered in by sort values.  A current sort setting
    // replaces the group setting with the same sort values; others are appended.
    List<SortSetting> settings = new ArrayList<SortSetting>( _groupSettings );

    for( SortSetting sort : _currentSortSettings )
    {
      // look for the corresponding sort setting and layer in the sort setting
      boolean found = false;
      // A match replaces the group entry in place, so the group order holds, e.g. groups [A, B]
      // and current [B desc, C] give [A, B desc, C].
      ListIterator<SortSetting> it = settings.listIterator();
      while(it.hasNext())
      {
        SortSetting setting = it.next();
        if(sortValuesEqual( sort.getSortValues(), setting.getSortValues() ))
        {
          found = true;
          settings.set( it.previousIndex(), sort );
          break;
        }
      }
      if ( !found )
      {
        settings.add( sort );
      }
    }
    
    return settings.toArray( new SortSetting[ settings.size() ] );
  }

  public void setSortSetting( int i, SortSetting sortSetting, boolean updateConfigSortSetting )
  {
    // Pads with nulls until index i exists, e.g. an empty list with i = 2 gets three nulls. When
    // config is updated, it grows by two per padded slot.
    while( i >= _currentSortSettings.size() ) {
      // need to add a null placeholder so we are sure we are on the right element
      _currentSortSettings.add( null );
      if (updateConfigSortSetting) {
        _configSortSettings.add( null );  // insert spot in config list as well
        _configSortSettings.add( null );  // insert twice, because the config list don't have the group placeholder
      }
    }

    _currentSortSettings.set( i, sortSetting );
    if (updateConfigSortSetting) {
      // Holds a copy, so a later setSortDirection on the current setting leaves the configured one
      // unchanged.
      _configSortSettings.set( i, new SortSetting( sortSetting ) );
    }
  }

  public boolean isUsingUserDefinedSortSettings()
  {
    return _usingUserDefinedSortSettings;
  }

  public Paging getPaging()
  {
    return _paging;
  }

  public boolean isFromCache()
  {
    return _fromCache;
  }

  private void collapseSortSettings()
  {
    for( Iterator iterator = _currentSortSettings.iterator(); iterator.hasNext(); )
    {
      SortSetting sortSetting = (SortSetting)iterator.next();
      if( sortSetting == null )
      {
        iterator.remove();
      }
    }
  }

  public void truncateSortSettings( int maxLength )
  {
    // Removes from the end. Null placeholders count toward the length, and a maxLength at or above
    // the size removes nothing.
    for( int i = _currentSortSettings.size() - 1; i >= maxLength; i-- )
    {
      _currentSortSettings.remove( i );
    }
  }

  /**
   * Equal when both are the same list, including both null, or when each element's original sort
   * text matches in order.
   */
  static boolean sortValuesEqual( List<? extends IMethodHandle> sortValueA, List<? extends IMethodHandle> sortValueB )
  {
    if( sortValueA == sortValueB )
    {
      return true;
    }

    if( sortValueA == null || sortValueB == null || sortValueA.size() != sortValueB.size() )
    {
      return false;
    }

    for(int i = 0; i < sortValueA.size(); i++) {
      if (!getSortValueCodeString( sortValueA.get(i) ).equals( getSortValueCodeString(sortValueB.get(i)))) {
        return false;
      }
    }

    return true;
  }

  private static String getSortValueCodeString( IMethodHandle sortValueA )
  {
    // getCodeString returns canonical column name (eg, PolicyLine.PolicyHolder.Name -> PolicyLine.Insured.AccountHolder.Name)
    // when change sort direction in table preferences, the Sort value will be canonical column name, while the current one is "PolicyLine.PolicyHolder.Name"
    // so it will consider changed the configured sort setting.
    return sortValueA instanceof SortMethodHandle ? ((SortMethodHandle)sortValueA).getOriginalSortValue() : sortValueA.getCodeString();
  }

  public boolean isRetainedStateOfLastVisit() {
    return _retainedStateOfLastVisit;
  }

  /**
   * Marks these settings as reused unchanged from the last visit.
   */
  public void setRetainedStateOfLastVisit() {
    _fromCache = true;
    _retainedStateOfLastVisit = true;
  }

  /**
   * Clears the internal group settings.  Doesn't reset the current sort.
   */
  public void clearGroups()
  {
    _groupSettings.clear();
  }

  public void addGroupSetting( SortSetting groupSetting )
  {
    _groupSettings.add( groupSetting );
  }

}
