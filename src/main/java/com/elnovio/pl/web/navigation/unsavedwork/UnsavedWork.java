package com.elnovio.pl.web.navigation.unsavedwork;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Set of unsaved work locations. Duplicates are merged through each location's equals.
 */
public final class UnsavedWork
{
  private final long _currentTimeStamp;

  private final Set<UnsavedWorkLocation> _internalItems = new HashSet<>();

  /**
   * Creates an empty collection of unsaved work, stamped with the current time
   */
  public UnsavedWork()
  {
    // Every item added by the main-frame scan carries this exact stamp, which isCurrent compares
    // against.
    _currentTimeStamp = System.currentTimeMillis();
  }

  /**
   * Checks if there is any unsaved work for this user in this session, whether local in the current cluster member or
   * remote on some other cluster member, or both
   *
   * @see #getLocal()
   * @see #getAll()
   */
  public static boolean exists()
  {
    return PLDependencies.getNavigator().hasUnsavedWorkInSession() || PLDependencies.getMultiClusterSessionTracker().hasRemoteUnsavedWork();
  }

  /**
   * This is the normal way to build the list of unsaved work for this user; it includes both local and remote unsaved work
   */
  public static UnsavedWork getAll()
  {
    return getLocal().addRemoteUnsavedWork();
  }

  /**
   * If you want to get only local unsaved work for the current cluster member instance, call this explicitly;
   * otherwise, call getAll()
   */
  public static UnsavedWork getLocal()
  {
    return new UnsavedWork().addLocalUnsavedWork();
  }

  private UnsavedWork addLocalUnsavedWork()
  {
    Navigator navigator = PLDependencies.getNavigator();
    LocationStack mainStack = navigator.getFrame( FrameId.MAIN );

    // Walks from the top of the main stack and adds only the topmost location with unsaved work.
    for( int i = mainStack.size() - 1; i >= 0; i-- )
    {
      Location location = mainStack.get( i );
      if( location.hasUnsavedWork() )
      {
        addItem( new LocalUnsavedWorkLocation( location, _currentTimeStamp ) );
        break;
      }
    }

    // The auto-save cache and workspace add their own items; the set absorbs any overlap with the
    // main-frame item.
    navigator.getAutoSaveCache().addAllUnsavedWork( this );
    navigator.getWorkspace().addAllUnsavedWork( this );

    return this;
  }

  private UnsavedWork addRemoteUnsavedWork()
  {
    PLDependencies.getMultiClusterSessionTracker().getRemoteUnsavedWork().forEach( (remoteWork) -> addItem( new RemoteUnsavedWorkLocation( remoteWork ) ) );
    return this;
  }

  public long getCurrentTimeStamp()
  {
    return _currentTimeStamp;
  }

  public boolean isCurrent( UnsavedWorkLocation location )
  {
    return location.getTimeStamp() == _currentTimeStamp;
  }

  public void addItem( UnsavedWorkLocation location )
  {
    _internalItems.add( location );
  }

  public Set<UnsavedWorkLocation> locations()
  {
    // Read-only view that still reflects later addItem calls.
    return Collections.unmodifiableSet( _internalItems );
  }

  public void forEach( Consumer<UnsavedWorkLocation> consumer )
  {
    _internalItems.forEach( consumer );
  }

  public int size()
  {
    return _internalItems.size();
  }

  public Optional<UnsavedWorkLocation> findByKey( String key )
  {
    // The key must be non-null. If several items share a key, set iteration order decides which is
    // returned.
    for( UnsavedWorkLocation location : _internalItems )
    {
      if( key.equals( location.getKey() ) )
      {
        return Optional.of( location );
      }
    }

    return Optional.empty();
  }
}
