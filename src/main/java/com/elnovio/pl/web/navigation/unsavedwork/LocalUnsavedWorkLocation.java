/*
 * Wraps one navigator location as a local item of unsaved work, stamped with the time of the
 * collection that found it. Its key, title, group and activity are read from the live navigator
 * state each time they are asked for, so the same object can answer differently as navigation
 * moves on. Worksheet destinations are handled through the workspace, and all other destinations
 * through the main frame and the auto-save cache. This applies to both discarding and navigating.
 * Equality and hashing use only the wrapped location and ignore the timestamp.
 */
package com.elnovio.pl.web.navigation.unsavedwork;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationGroup;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.navigation.workspace.Workspace;

import java.util.Objects;
import java.util.Optional;

public class LocalUnsavedWorkLocation
  implements UnsavedWorkLocation
{
  private final Navigator _navigator = PLDependencies.getNavigator();

  private final Location _location;

  /**
   * Compared by UnsavedWork.isCurrent against the collection's own stamp, so an item counts as
   * current only when built with exactly that value.
   */
  private final long _timeStamp;

  /**
   * The key is the destination's cache key. Two different Location objects with the same
   * destination therefore share a key even though equals tells them apart.
   */
  public static String getLocationKey( Location location )
  {
    return getDestinationKey( location.getDestination() );
  }

  public static String getDestinationKey( Destination destination )
  {
    return destination.getCacheKey();
  }

  public LocalUnsavedWorkLocation( Location location, long timeStamp )
  {
    _location = location;
    _timeStamp = timeStamp;
  }

  @Override
  public String getKey()
  {
    return getLocationKey( _location );
  }

  @Override
  public String getTitle()
  {
    // A worksheet always shows its tab label. Other locations show their own title while active,
    // and otherwise the label the auto-save cache keeps for them.
    return _location instanceof Worksheet
      ? ((Worksheet)_location).getTabLabel()
      : isActive() ? _location.getTitle() : _navigator.getAutoSaveCache().getTopWorkLabelInEntry( _location );
  }

  @Override
  public long getTimeStamp()
  {
    return _timeStamp;
  }

  @Override
  public boolean isActive()
  {
    // Uses identity, not equals. The location is active if it is the workspace's base active
    // worksheet or sits anywhere in the main frame's stack.
    return _navigator.getWorkspace().getBaseActiveWorksheet() == _location
        || _navigator.getFrame( FrameId.MAIN ).containsLocation( _location );
  }

  @Override
  public Optional<String> getGroupKey()
  {
    return Optional.ofNullable( getGroupDestination() ).map( LocalUnsavedWorkLocation::getDestinationKey );
  }

  @Override
  public Optional<String> getGroupTitle()
  {
    return Optional.ofNullable( getGroupDestination() ).map( Destination::getTitle );
  }

  @Override
  public final void discard()
  {
    if( getDestination().getLocationConfig() instanceof WorksheetConfig )
    {
      Workspace workspace = _navigator.getWorkspace();

      // Resolves, or creates, the workspace frame holding this destination's worksheet. The frame
      // is then cleared, its emptied worksheet is removed, and the visible worksheet list is
      // refreshed, in that order.
      FrameId frameId = workspace.getOrCreateFrame( getDestination() );

      workspace.getFrame( frameId ).clear();
      workspace.removeEmptyWorksheet( frameId );
      workspace.refreshVisibleWorksheetList();
    }
    else
    {
      _navigator.getAutoSaveCache().clear( getDestination() );
    }
  }

  @Override
  public boolean isDiscardable()
  {
    return true;
  }

  @Override
  public final void go()
  {
    goToDestination( getDestination() );
  }

  @Override
  public void goToGroup()
  {
    Destination groupDestination = getGroupDestination();

    if( groupDestination != null )
    {
      goToDestination( groupDestination );
    }
    else
    {
      // Reached when no group destination can be derived; callers can check getGroupKey first,
      // which is empty in exactly this case.
      throw new IllegalStateException( "Cannot call goToGroup() on an unsaved work location with no location group" );
    }
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;
    LocalUnsavedWorkLocation that = (LocalUnsavedWorkLocation)o;
    return Objects.equals( _location, that._location );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( _location );
  }

  private Destination getDestination()
  {
    return _location.getDestination();
  }
  
  private void goToDestination( Destination destination )
  {
    boolean isInWorkspace = destination.getLocationConfig() instanceof WorksheetConfig;

    // Worksheet destinations open in the workspace frame and everything else in the main frame.
    // The returned entry's window identifies the frame to inspect.
    Location entry = _navigator.go( isInWorkspace ? FrameType.WORKSPACE : FrameType.MAIN, destination );

    if( isInWorkspace )
    {
      Worksheet worksheet = (Worksheet)_navigator.getFrame( entry.getWindow() ).getBaseLocation();

      // The visible list is refreshed only when restoring the last scope location reports a
      // change.
      if( worksheet.restoreLastScopeLocation() )
      {
        _navigator.getWorkspace().refreshVisibleWorksheetList();
      }

      worksheet.checkWorksheetInScope();
    }
  }

  private Destination getGroupDestination()
  {
    // The group comes from the destination's root group if it has one. Otherwise the location
    // itself is used if it is a group or a wizard. Failing that, the main frame's base location is
    // used if this location is in the main frame. Else the result is null.
    LocationStack mainFrame = _navigator.getFrame( FrameId.MAIN );

    Destination rootGroupDestination = _location.getDestination().getRootGroupDestination();

    // The location itself is a location group (or in the case of wizards, just a location group-like location)
    if( rootGroupDestination == null && (_location instanceof LocationGroup || _location instanceof Wizard) )
    {
      rootGroupDestination = _location.getDestination();
    }
    if( rootGroupDestination == null &&  mainFrame.containsLocation( _location ) )
    {
      // If the location belongs to the main frame, but there is no root group, we treat the base frame
      // location destination as the group destination
      rootGroupDestination = mainFrame.getBaseLocation().getDestination();
    }
    return rootGroupDestination;
  }
}
