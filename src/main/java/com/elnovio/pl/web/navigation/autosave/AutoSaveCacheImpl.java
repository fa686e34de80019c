/*
 * Keeps navigation locations preserved for later return, grouped in a map whose key comes from a
 * destination's cache key. preserve inserts each new location at index 0 of its group, so index 0
 * holds the most recently preserved one. The unsaved-work queries scan each group from its last
 * index downward and take the first location that reports unsaved work. restore and clear drop a
 * whole group by destination, while the lookups by location scan every group in turn.
 */
package com.elnovio.pl.web.navigation.autosave;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.unsavedwork.LocalUnsavedWorkLocation;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoSaveCacheImpl implements AutoSaveCache
{
  /**
   * The map starts empty; a group exists only after a preserve for its destination, which creates
   * it and adds one element straight away.
   */
  public AutoSaveCacheImpl()
  {
    _autoSavedLocations = new HashMap<AutoSaveCacheKey, List<Location>>();
  }

  public ImmutableList<Location> getAutoSavedLocations()
  {
    ImmutableList.Builder<Location> builder = ImmutableList.builder();
    // Groups are concatenated in HashMap iteration order, so the order between groups is
    // unspecified; within a group the newest preserved location comes first.
    _autoSavedLocations.values().forEach( builder::addAll );
    return builder.build();
  }

  public boolean containsLocation( Location location )
  {
    return findEntry( location ) != null;
  }

  public void preserve( Location locationToPreserve, Location currentLocation )
  {
    // A fresh key is built on every call; when an equal key is already mapped, put is skipped, so
    // the stored key keeps the timestamp of the group's first preserve.
    AutoSaveCacheKey autoSaveKey = getAutoSaveKey( currentLocation.getDestination() );
    List<Location> autoSavedEntry = _autoSavedLocations.get( autoSaveKey );
    if ( autoSavedEntry == null )
    {
      autoSavedEntry = new ArrayList<Location>();
      _autoSavedLocations.put( autoSaveKey, autoSavedEntry );
    }
    // Inserting at 0 shifts older entries up: preserving A and then B yields [B, A].
    autoSavedEntry.add( 0, locationToPreserve );
  }

  public List<Location> restore( Destination restoreDestination )
  {
    AutoSaveCacheKey autoSaveKey = getAutoSaveKey( restoreDestination );
    // Removes the group and hands it back; returns null when no group matches the destination's
    // cache key.
    return _autoSavedLocations.remove( autoSaveKey );
  }

  public void clear( Destination restoreDestination )
  {
    AutoSaveCacheKey autoSaveKey = getAutoSaveKey( restoreDestination );
    _autoSavedLocations.remove( autoSaveKey );
  }

  public void clearAll()
  {
    _autoSavedLocations.clear();
  }

  public boolean unsavedWorkExists()
  {
    for (List<Location> autoSavedLocationsEntry : _autoSavedLocations.values())
    {
      Location topInAutoSaveEntry = findTopWorkInEntry( autoSavedLocationsEntry );
      if ( topInAutoSaveEntry != null )
      {
        return true;
      }
    }
    return false;
  }
 
  /**
   * Return the top of the stack of work in the given autosave cache entry
   */
  private Location findTopWorkInEntry( List<Location> autoSavedLocationsEntry )
  {
    // Walks from the last index down to 0, so in [B, A] with both holding unsaved work, A is
    // returned; an empty list yields null.
    int index = autoSavedLocationsEntry.size() - 1;
    while ( index >= 0 )
    {
      Location location = autoSavedLocationsEntry.get( index-- );
      if ( location.hasUnsavedWork() )
      {
        return location;
      }
    }
    return null;
  }

  public void addAllUnsavedWork( UnsavedWork unsavedWork )
  {
    for ( Map.Entry<AutoSaveCacheKey, List<Location>> mapEntry : _autoSavedLocations.entrySet() )
    {
      List<Location> entry = mapEntry.getValue();

      Location locationWithWork = findTopWorkInEntry( entry );
      if ( locationWithWork != null )
      {
        // Only groups with some unsaved work are reported, but the reported location is the
        // group's index 0 entry, which need not be the one with work, paired with the key's
        // creation time in milliseconds.
        unsavedWork.addItem(
            new LocalUnsavedWorkLocation(
                entry.get( 0 ),
                mapEntry.getKey().getTimestamp().getTime()
            ) );
      }
    }
  }

  /**
   * find the top work in the entry containing the specified location and return its label
   */
  public String getTopWorkLabelInEntry( Location entryLocationKey )
  {
    List<Location> lsit = findEntry( entryLocationKey );
    if ( lsit != null )
    {
      Location topWork = findTopWorkInEntry( lsit );
      // Null comes back both when no group contains the location and when the containing group has
      // no unsaved work.
      return topWork == null ? null : topWork.getTitle();
    }
    return null;
  }

  /**
   * Find the cache entry containing the given location. 
   */
  private List<Location> findEntry( Location entryLocationKey )
  {
    for ( List<Location> entry : _autoSavedLocations.values() )
    {
      // Uses Location equality through contains; if the location sits in several groups, the first
      // one met in HashMap iteration order wins.
      if ( entry.contains( entryLocationKey ) )
      {
        return entry;
      }
    }
    return null;
  }

  public boolean leadsToUnsavedWorkEntry( Destination leavingLocationDestination )
  {
    for ( Map.Entry<AutoSaveCacheKey, List<Location>> mapEntry : _autoSavedLocations.entrySet() )
    {
      Destination autoSavedDestination = mapEntry.getKey().getDestination();
      List<Location> autoSavedLocationsEntry = mapEntry.getValue();

      Location topInAutoSaveEntry = findTopWorkInEntry( autoSavedLocationsEntry );
      if ( topInAutoSaveEntry != null )
      {
        // leadsTo is tested only for groups that hold unsaved work, so groups without work can
        // never make this return true.
        if ( leavingLocationDestination.leadsTo( autoSavedDestination ) )
        {
          return true;
        }
      }
    }
    return false;
  }

  AutoSaveCacheKey getAutoSaveKey( Destination destination )
  {
    return new AutoSaveCacheKey( destination );
  }

  Location peekBaseLocation( AutoSaveCacheKey key )
  {
    List<Location> cache = _autoSavedLocations.get( key );
    // Reads the newest preserved location without removing the group; null when nothing is stored
    // for the key.
    return cache == null ? null : cache.get( 0 );
  }

  // ************************************************************************
  // * Inner Classes 
  // ************************************************************************

  /**
   * Inner class key to provide the class with control over how the destination
   * 'attributes' are used for hashing and equality.
   */
  private final class AutoSaveCacheKey
  {
    private Destination _destination;
    private Object _uniqueKey;
    private int _hashCode;
    private final Date _timestamp;
    
    public AutoSaveCacheKey( Destination destination )
    {
      // The hash is computed once from the destination's cache key, and the timestamp is taken
      // when this key object is built.
      _destination = destination;
      _uniqueKey = destination.getCacheKey();
      _hashCode = _uniqueKey.hashCode();
      _timestamp = DateTimeUtil.getNow();
    }

    public Destination getDestination()
    {
      return _destination;
    }
      
    public Date getTimestamp()
    {
      return _timestamp;
    }

    @Override
    public boolean equals( Object o )
    {
      if ( this == o )
      {
        return true;
      }

      if ( !( o instanceof AutoSaveCacheKey ) )
      {
        return false;
      }

      AutoSaveCacheKey autoSaveCacheKey = (AutoSaveCacheKey)o;

      // Equality uses only the cache key, ignoring destination and timestamp, so keys built at
      // different times for destinations with equal cache keys select the same group.
      return _uniqueKey.equals( autoSaveCacheKey._uniqueKey );
    }

    @Override
    public int hashCode()
    {
      return _hashCode;
    }

    @Override
    public String toString()
    {
      return _uniqueKey.toString();
    }
  }

  /**
   * Maps each destination cache key to its group of preserved locations, newest first.
   */
  private Map<AutoSaveCacheKey, List<Location>> _autoSavedLocations;

}
