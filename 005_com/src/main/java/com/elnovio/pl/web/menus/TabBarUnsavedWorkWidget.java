/*
 * Backs the unsaved-work menu. It gathers every location with unsaved work and groups those
 * locations by the destination of their root location group. Groups are sorted so that those with
 * no timestamp come first and the rest run newest first. A menu entry key is resolved back to a
 * destination so the entry can be opened or discarded. getUnsavedEntry accepts a key matching
 * either a location's own destination or its root group destination. Worksheet destinations go
 * through the workspace frame, and all others go through the main frame or the auto-save cache.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationGroup;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.UnsavedWorkUtil;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.widget.IconTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides access to the unsaved work menu from the main menubar.
 *
 * This menu lists each unsaved work *group*.
 */
public class TabBarUnsavedWorkWidget<T extends TabBarUnsavedWorkWidgetConfig> extends TabBarLinkWidget<T>
{

  public TabBarUnsavedWorkWidget( T compiledElement )
  {
    super( compiledElement );
  }

  @Override
  public IconTypeEnum getDefaultIconType()
  {
    return IconTypeEnum.customIconClass;
  }

  void discardUnsavedEntry( String entryToDiscard )
  {
    Navigator navigator = PLDependencies.getNavigator();
    // Throws IllegalStateException when the key matches no unsaved entry, so nothing is discarded.
    Destination destination = getUnsavedEntry( entryToDiscard );

    if( destination.getLocationConfig() instanceof WorksheetConfig )
    {
      Workspace workspace = navigator.getWorkspace();
      FrameId frameId = workspace.getOrCreateFrame( destination );
      // The worksheet's frame is cleared before removeEmptyWorksheet is called for it, and the
      // visible worksheet list is refreshed last.
      workspace.getFrame( frameId ).clear();
      workspace.removeEmptyWorksheet( frameId );
      workspace.refreshVisibleWorksheetList();
    }
    else
    {
      // Non-worksheet work is dropped by clearing this destination from the auto-save cache.
      navigator.getAutoSaveCache().clear( destination );
    }
  }

  List<Group> getUnsavedWorkGroups( Navigator navigator )
  {
    LocationStack mainFrame = navigator.getFrame( FrameId.MAIN );

    Map<Location, Date> unsavedWork = UnsavedWorkUtil.getAllUnsavedWork();

    Map<Destination, Group> groupsByDestination = new HashMap<>();
    for( Map.Entry<Location, Date> entry : unsavedWork.entrySet() )
    {
      Location location = entry.getKey();
      Destination rootGroupDest = getRootLGDestination( location );
      // With no root group, a location in the main frame falls back to the main frame's base
      // location, but only when that base is a LocationGroup.
      if ( rootGroupDest == null && mainFrame.containsLocation( location ) )
      {
        Location baseLocation = mainFrame.getBaseLocation();
        if( baseLocation instanceof LocationGroup )
        {
          rootGroupDest = baseLocation.getDestination();
        }
      }
      // HashMap allows a null key, so every location still without a root destination shares a
      // single group whose destination is null.
      Group group = groupsByDestination.computeIfAbsent( rootGroupDest, destination -> new Group( destination ) );
      group.addUnsavedLocation( location );
      // The timestamp is set only for groups whose destination is not found in the main frame;
      // other groups keep a null timestamp.
      if( mainFrame.get( rootGroupDest ) == null )
      {
        group.updateTimestamp( entry.getValue() );
      }
    }

    List<Group> result = Lists.newArrayList( groupsByDestination.values() );
    // Example: groups A (no timestamp), B (10:00) and C (11:00) sort as A, C, B.
    Collections.sort( result, Group.DESCENDING_TIMESTAMP_COMPARATOR );
    return result;
  }

  private Destination getRootLGDestination( Location location )
  {
    Destination rootLGDest = location.getDestination().getRootGroupDestination();
    // A LocationGroup or Wizard with no enclosing root group acts as its own root.
    if( rootLGDest == null && ( location instanceof LocationGroup || location instanceof Wizard ) )
    {
      rootLGDest = location.getDestination();
    }
    return rootLGDest;
  }

  public void gotoUnsavedWorkEntry( String entryKey )
  {
    Navigator navigator = PLDependencies.getNavigator();
    Destination destination = getUnsavedEntry( entryKey );

    boolean isInWorkspace = destination.getLocationConfig() instanceof WorksheetConfig;

    Location location = navigator.go( isInWorkspace ? FrameType.WORKSPACE : FrameType.MAIN, destination );
    if( isInWorkspace )
    {
      // The cast assumes that the base location of the frame the navigator went to is a Worksheet.
      Worksheet worksheet = ( Worksheet ) navigator.getFrame( location.getWindow() ).getBaseLocation();
      if ( worksheet.restoreLastScopeLocation() )
      {
        // The visible list is refreshed only when restoreLastScopeLocation returns true.
        navigator.getWorkspace().refreshVisibleWorksheetList();
      }
      worksheet.checkWorksheetInScope();
    }
  }

  private Destination getUnsavedEntry( String key )
  {
    Navigator navigator = PLDependencies.getNavigator();
    Map<Location, Date> unsavedWork = UnsavedWorkUtil.getAllUnsavedWork();

    for( Map.Entry<Location, Date> entry : unsavedWork.entrySet() )
    {
      Location location = entry.getKey();

      // compare to destinations of the locations themselves
      Destination destination = location.getDestination();
      // The location's own destination is checked before its root group destination. The first
      // match in the map's iteration order wins.
      if( destination.compareKey( key ) )
      {
        return destination;
      }

      // compare to root destinations of the locations
      Destination rootLGDestination = destination.getRootGroupDestination();
      if ( rootLGDestination == null && navigator.containsLocation( location ) ) {
        // When there is no root group and the navigator holds the location, the main frame's base
        // destination is used, so keys of groups built from that base still resolve.
        rootLGDestination = navigator.getFrame( FrameId.MAIN ).getBaseLocation().getDestination();
      }
      if( rootLGDestination != null && rootLGDestination.compareKey( key ) )
      {
        return rootLGDestination;
      }
    }

    throw new IllegalStateException( "No unsaved work entry found: " + key );
  }

  /**
   * Represents a menu item in the "Unsaved Work" menu.  Grouping is done by the root location group.
   */
  @SuppressWarnings("ComparatorNotSerializable")
  static class Group
  {
    /**
     * Orders groups with null timestamps first (ties give 0), then from newest to oldest.
     */
    private static final Comparator<Group> DESCENDING_TIMESTAMP_COMPARATOR =
      (g1, g2) ->
      {
        if ( g1._timestamp == null ) {
          return g2._timestamp == null ? 0 : -1;
        }
        if ( g2._timestamp == null ) {
          return 1;
        }
        return g2._timestamp.compareTo( g1._timestamp );
      };

    private final Destination _destination;
    private Date _timestamp;
    private final List<Location> _unsavedLocations = new ArrayList<>();

    private Group( Destination destination )
    {
      _destination = destination;
    }

    private void addUnsavedLocation( Location location )
    {
      _unsavedLocations.add( location );
    }

    private void updateTimestamp( Date value )
    {
      // Keeps the latest date. Example: with 10:00 stored, 09:00 is ignored and 11:00 replaces it;
      // a null value changes nothing once a date is set.
      if( _timestamp == null || (value != null && value.after( _timestamp ) ) )
      {
        _timestamp = value;
      }
    }

    public Destination getDestination()
    {
      return _destination;
    }

    public Date getTimestamp()
    {
      return _timestamp;
    }

    public List<Location> getUnsavedLocations()
    {
      // Returns the live list, so callers see and can change the group's contents.
      return _unsavedLocations;
    }

  }
}
