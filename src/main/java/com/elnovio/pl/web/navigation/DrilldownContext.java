package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.iterator.data.HierarchicalIteratorDataListImpl;
import com.elnovio.pl.web.iterator.data.IteratorData;

/**
 * Remembers which entry of an iterator a destination was drilled down to, so the destination can
 * page to the other entries of that iterator and go back to the location the iterator is on. For a
 * tree iterator it can also go up to the parent entry and down to the first child entry.
 */
public class DrilldownContext
{
  private final Destination _drilldownDestination;
  private final Destination _fromDestination;
  private final IteratorData _data;
  private final String _argName;
  private final int _index;

  /**
   * @param drilldownDestination the destination drilled down to
   * @param fromDestination the destination of the location the iterator is on
   * @param data the iterator's data
   * @param argName the destination variable that holds the entry
   * @param index the display index of the entry
   */
  public DrilldownContext( Destination drilldownDestination, Destination fromDestination, IteratorData data, String argName, int index )
  {
    _drilldownDestination = drilldownDestination;
    _fromDestination = fromDestination;
    _data = data;
    _argName = argName;
    _index = index;
  }

  public Destination getFromDestination()
  {
    return _fromDestination;
  }

  /**
   * @return a destination like the one drilled down to, for the entry at the given display index
   */
  public Destination getDestination( int index )
  {
    return newDestination( _data, index, _data.getDisplayEntryValueForDrilldown( index ) );
  }

  /**
   * @return the display index of the nearest later entry whose destination can be visited, or -1
   */
  public int getIndexOfNextVisitableDestination()
  {
    for( int i = _index + 1; i < _data.getNumDisplayEntries(); i++ )
    {
      if( getDestination( i ).canVisit() )
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return the display index of the nearest earlier entry whose destination can be visited, or -1
   */
  public int getIndexOfPreviousVisitableDestination()
  {
    for( int i = Math.min( _index, _data.getNumDisplayEntries() ) - 1; i >= 0; i-- )
    {
      if( getDestination( i ).canVisit() )
      {
        return i;
      }
    }
    return -1;
  }

  public void restoreSettingsToDestination( Destination destination )
  {
    _data.restoreSettingsToDestination( destination );
  }

  public boolean isHierarchical()
  {
    return _data instanceof HierarchicalIteratorDataListImpl;
  }

  public boolean hasParentLink()
  {
    return isHierarchical() && ((HierarchicalIteratorDataListImpl) _data).getParentData() != null;
  }

  public boolean hasChildLink()
  {
    return isHierarchical() && ((HierarchicalIteratorDataListImpl) _data).getFirstChildData( _index ) != null;
  }

  /**
   * @return the destination of the entry this entry's level hangs under
   */
  public Destination getParentDestination()
  {
    HierarchicalIteratorDataListImpl level = (HierarchicalIteratorDataListImpl) _data;
    HierarchicalIteratorDataListImpl parentLevel = level.getParentData();
    return newDestination( parentLevel, parentLevel.getChildIndex( level ), level.getThisData() );
  }

  /**
   * @return the destination of the first entry under this entry, expanding this entry if needed
   */
  public Destination getChildDestination()
  {
    HierarchicalIteratorDataListImpl childLevel = (HierarchicalIteratorDataListImpl) ((HierarchicalIteratorDataListImpl) _data).getFirstChildData( _index );
    return newDestination( childLevel, 0, childLevel.getDisplayEntryValueForDrilldown( 0 ) );
  }

  private Destination newDestination( IteratorData data, int index, Object entry )
  {
    Destination destination = _drilldownDestination.copy();
    destination.setVariable( _argName, entry );
    destination.setDrilldownContext( new DrilldownContext( _drilldownDestination, _fromDestination, data, _argName, index ) );
    return destination;
  }
}
