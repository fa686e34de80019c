package com.elnovio.pl.web.navigation.back;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The pages a session has visited, newest first, at most the configured number of them. Each
 * request may record one item: recording is enabled when the request starts and the first
 * recordHistoryItem of the request uses it up.
 */
public class BrowserHistory
{
  private final int _maxItems;
  private final LinkedList<Destination> _items = new LinkedList<Destination>();
  private boolean _recordingEnabled;
  private int _renderCounter;

  public BrowserHistory( int maxItems )
  {
    _maxItems = maxItems;
  }

  public void enableHistoryRecording()
  {
    _recordingEnabled = true;
  }

  /**
   * Records the destination of the location now on top of the navigator, unless it is already the
   * newest item.
   */
  public void recordHistoryItem()
  {
    if( !_recordingEnabled || _maxItems <= 0 )
    {
      return;
    }
    _recordingEnabled = false;
    Navigator navigator = PLDependencies.getNavigator();
    Location topLocation = navigator == null ? null : navigator.getTopLocation();
    Destination destination = topLocation == null ? null : topLocation.getDestination();
    if( destination == null || (!_items.isEmpty() && _items.getFirst().isEquivalentTo( destination )) )
    {
      return;
    }
    _items.addFirst( destination );
    while( _items.size() > _maxItems )
    {
      _items.removeLast();
    }
  }

  /**
   * @return the recorded destinations, newest first
   */
  public List<Destination> getHistoryItems()
  {
    return new ArrayList<Destination>( _items );
  }

  public void clear()
  {
    _items.clear();
  }

  /**
   * Counts the pages rendered for the session, so a page can tell whether it is the latest one.
   *
   * @return the new count
   */
  public int incrementRenderCounter()
  {
    return ++_renderCounter;
  }
}
