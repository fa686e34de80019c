/*
 * Keeps the worksheet location stacks, keyed by workspace frame id, and tracks which frame is
 * active. refreshVisibleWorksheetList recomputes each worksheet's visibility from the main frame's
 * top location. It closes hidden close-on-leave-scope worksheets that have no unsaved work, drops
 * a hidden active worksheet and then picks the last visible one. getOrCreateFrame chooses or mints
 * the frame a destination opens in and makes it the controller's current window. Closing a
 * worksheet pops its whole stack and removes its map entry.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.NavigatorImpl;
import com.elnovio.pl.web.navigation.WorkspaceFrameId;
import com.elnovio.pl.web.navigation.unsavedwork.LocalUnsavedWorkLocation;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pcf.api.Destination;

/**
 * Logical configuration of all opened/closed worksheets in the app
 */
public class Workspace
{
  /**
   * Frame id of the worksheet in focus, or null when there is none. It is resolved through
   * getFrame, so an id no longer in the map resolves to null.
   */
  private FrameId _activeWorksheet;
  private NavigatorImpl _navigator;
  /**
   * TreeMap keeps the stacks in key order, which fixes the scan order of every loop here,
   * including which stack getLocation matches first and which visible worksheet wins in
   * refreshVisibleWorksheetList.
   */
  Map<WorkspaceFrameId, LocationStack> _worksheetStacks = new TreeMap<WorkspaceFrameId, LocationStack>();

  /**
   * ImmutableList.copyOf takes a snapshot, so later map changes do not show in the returned list.
   */
  public ImmutableList<LocationStack> getWorksheetStacks() { return ImmutableList.copyOf( _worksheetStacks.values() ); }

  public Workspace( NavigatorImpl navigator )
  {
    _navigator = navigator;
  }

  /**
   * Returns the top of the active stack, which can be a page opened inside the worksheet rather
   * than the worksheet itself.
   */
  public Location getActiveWorksheet()
  {
    LocationStack locationStack = getActiveWorksheetStack();
    return locationStack == null ? null : locationStack.getTopLocation();
  }

  /**
   * Precondition: the active stack's base location is a Worksheet, otherwise the cast throws
   * ClassCastException.
   */
  public Worksheet getBaseActiveWorksheet()
  {
    LocationStack locationStack = getActiveWorksheetStack();
    return locationStack == null ? null : (Worksheet)locationStack.getBaseLocation();
  }

  public LocationStack getActiveWorksheetStack()
  {
    return getFrame( _activeWorksheet );
  }

  public List<Worksheet> getVisibleWorksheets()
  {
    List<Worksheet> visibleWorksheets = new ArrayList<>();
    for( LocationStack locationStack : _worksheetStacks.values() )
    {
      Location baseLocation = locationStack.getBaseLocation();
      if( baseLocation instanceof Worksheet )
      {
        Worksheet worksheet = (Worksheet)baseLocation;
        if( worksheet.isWorksheetVisible() )
        {
          visibleWorksheets.add( worksheet );
        }
      }
    }
    // Worksheet.compareTo orders by tab label, case-insensitively with null labels first.
    Collections.sort(visibleWorksheets);
    return visibleWorksheets;
  }

  public boolean leadsToUnsavedWork( Destination dest )
  {
    for( LocationStack locationStack : _worksheetStacks.values() )
    {
      if( locationStack.leadsToUnsavedWork(dest) )
      {
        return true;
      }
    }
    return false;
  }

  public void addAllUnsavedWork( UnsavedWork unsavedWork )
  {
    for( LocationStack locationStack : _worksheetStacks.values() )
    {
      if( locationStack.leadsToUnsavedWork(null) )
      {
        Worksheet worksheet = (Worksheet)locationStack.getBaseLocation();
        Date lastViewed = worksheet.getLastViewed();
        // getLastViewed is null while a worksheet is visible, so a visible worksheet is stamped
        // with the unsaved-work current time instead.
        long timeStamp = lastViewed != null ? lastViewed.getTime() : unsavedWork.getCurrentTimeStamp();
        unsavedWork.addItem( new LocalUnsavedWorkLocation( worksheet, timeStamp ) );
      }
    }
  }

  /**
   * Makes the worksheet in the given frame the active one and refreshes the visible worksheets
   */
  public void switchToWorksheet( FrameId window )
  {
    LocationStack locationStack = getFrame( window );
    // Only frames already in the map can be switched to; a null or unknown window throws.
    if( locationStack == null )
    {
      throw new IllegalArgumentException( "Cannot switch to a worksheet that is not already active : " );
    }
    else if( _activeWorksheet != window )
    {
      _activeWorksheet = window;
    }

    // Runs even when the window was already active, so visibility and tabs follow the current main
    // location.
    refreshVisibleWorksheetList();
  }

  public void closeActiveWorksheet()
  {
    if (_activeWorksheet != null)
    {
      closeWorksheet(_activeWorksheet);
    }
    // Runs even when nothing was active, which can promote the last visible worksheet to active.
    refreshVisibleWorksheetList();
  }

  public void closeAllWorksheets(LocationKey locationKey)
  {
    // A null locationKey closes every worksheet; otherwise only those whose destination location
    // id equals the key's.
    boolean anyClosed = false;
    // Iterates an array copy because closeWorksheet and the removal below change the map while the
    // loop runs.
    for( LocationStack locationStack : createCopyOfWorksheetStacks() )
    {
      Location baseLocation = locationStack.getBaseLocation();
      if( baseLocation instanceof Worksheet )
      {
        Worksheet worksheet = ((Worksheet)baseLocation);
        if( locationKey == null || locationKey.getLocationId().equals( worksheet.getDestination().getLocationId() ) )
        {
          closeWorksheet( worksheet.getWindow() );
          anyClosed = true;
        }
      }
      else
      {
        // Leftover location stack with no worksheet, let's remove.
        if( locationStack.size() == 0)
        {
          // Removing through the values view deletes the map entry that holds this stack.
          _worksheetStacks.values().remove( locationStack );
        }
      }
    }
    if( anyClosed )
    {
      refreshVisibleWorksheetList();
    }
  }

  private LocationStack[] createCopyOfWorksheetStacks() {
    return _worksheetStacks.values().toArray( new LocationStack[_worksheetStacks.values().size()] );
  }

  public void refreshVisibleWorksheetList()
  {
    LocationStack mainStack = _navigator.getFrame( FrameId.MAIN );
    Location topLocation = mainStack.getTopLocation();

    // check which worksheets are visible. If we make any visible, let's keep the last visible worksheet around
    // so we can make it the active worksheet, in case there is none currently active
    Worksheet lastVisibleWorksheet = null;
    for( LocationStack locationStack : createCopyOfWorksheetStacks() )
    {
      Location location = locationStack.getBaseLocation();
      if( location instanceof Worksheet )
      {
        Worksheet worksheet = (Worksheet)location;

        // With no main top location, every worksheet is marked hidden.
        boolean visible = topLocation != null && worksheet.inScope( topLocation );
        worksheet.setWorksheetVisible( visible, topLocation );

        if( visible )
        {
          // Overwritten by each visible worksheet, so the last one in map order is kept.
          lastVisibleWorksheet = worksheet;
        }
        else if( worksheet.isCloseOnLeaveScope() && !locationStack.leadsToUnsavedWork(null) )
        {
          // See if any other location in the main frame is within worksheet scope
          boolean anyInScope = false;
          // The top location already failed the scope test, so only the rest of the main stack is
          // checked. A worksheet whose scope still covers a deeper main location stays open but
          // hidden.
          for( Location locationOnMain : mainStack)
          {
            if( locationOnMain != topLocation && worksheet.inScope( locationOnMain ) )
            {
              anyInScope = true;
              break;
            }
          }
          if( !anyInScope )
          {
            closeWorksheet( worksheet.getWindow() );
          }
        }
      }
    }

    // check if the active worksheet is visible
    LocationStack worksheetStack = getActiveWorksheetStack();
    Location baseLocation = worksheetStack == null ? null : worksheetStack.getBaseLocation();
    // A hidden active worksheet stops being active, and the controller's current window falls back
    // to MAIN if it pointed at that worksheet.
    if( _activeWorksheet != null &&
      baseLocation instanceof Worksheet &&
      !(((Worksheet)baseLocation)).isWorksheetVisible() )
    {
      leaveActiveWorksheet();
    }

    // if there's no active worksheet but there is a last visible worksheet, then set the last visible worksheet as active
    if( _activeWorksheet == null && lastVisibleWorksheet != null )
    {
      // baseLocation is read again so the tab refresh below uses the newly active worksheet.
      _activeWorksheet = lastVisibleWorksheet.getWindow();
      worksheetStack = getActiveWorksheetStack();
      baseLocation = worksheetStack == null ? null : worksheetStack.getBaseLocation();
    }

    if( _activeWorksheet != null &&
      baseLocation instanceof Worksheet )
    {
      ((Worksheet)baseLocation).getWSTabBar().refreshTabs();
    }
  }

  private Location getLocation( Destination destination )
  {
    // returns the last matching location of the first worksheet stack that contains the destination
    for( LocationStack locationStack : _worksheetStacks.values() )
    {
      Location locationInLocationStack = null;
      for( Location location : locationStack )
      {
        if( location.getDestination().equals( destination ) )
        {
          locationInLocationStack = location;
        }
      }
      if( locationInLocationStack != null )
      {
        return locationInLocationStack;
      }
    }

    return null;
  }

  private void leaveActiveWorksheet()
  {
    WebController controller = PLDependencies.getWebController();
    // Moves the controller back to MAIN only when its current window is this exact frame id
    // object.
    if( _activeWorksheet != null && _activeWorksheet == controller.getCurrentWindow() )
    {
      controller.setCurrentWindow( FrameId.MAIN );
    }
    _activeWorksheet = null;
  }

  private void closeWorksheet( FrameId window )
  {
    LocationStack worksheetStack = getFrame( window );
    // Precondition: window is a known frame whose stack has a top location. Closing the active
    // worksheet clears the active state first.
    if( worksheetStack.getTopLocation().getWindow().equals( _activeWorksheet ) )
    {
      leaveActiveWorksheet();
    }
    // Empties the stack before its entry is dropped from the map.
    worksheetStack.popLocationStackUntil( 0 );
    _worksheetStacks.remove( window );
  }

  public void removeEmptyWorksheet(FrameId window)
  {
    LocationStack worksheetStack = getFrame( window );
    // Checked only when assertions are enabled.
    assert worksheetStack.size() == 0 : "Cannot remove worksheet stack that's not actually empty";
    _worksheetStacks.remove( window );
  }

  /**
   * Picks a frame in this order: the worksheet stack that already holds destination; the top
   * location's workspace frame if its base is not a Worksheet; otherwise a freshly minted
   * workspace frame. The chosen frame always becomes the controller's current window.
   */
  public FrameId getOrCreateFrame(Destination destination) {
    FrameId frameId = null;
    Location worksheet = getLocation( destination );
    if( worksheet != null )
    {
      frameId = worksheet.getWindow();
    }
    if (frameId == null) {
      // reuse the top location's workspace frame if it does not hold a worksheet
      Location topLocation = PLDependencies.getNavigator().getTopLocation();
      if( topLocation != null )
      {
        FrameId topFrameId = topLocation.getWindow();
        if( topFrameId.isInWorkspace() )
        {
          LocationStack topLocationStack = getFrame( topFrameId );
          // A workspace frame whose base is a Worksheet belongs to that worksheet, so it is not
          // reused.
          if( !(topLocationStack.getBaseLocation() instanceof Worksheet) )
          {
            frameId = topFrameId;
          }
        }
      }
    }

    if (frameId == null)
    {
      // minting a new frame to put our location stack on
      frameId = WorkspaceFrameId.mintNewFrameId( FrameType.WORKSPACE );
      // Registers an empty stack right away, so getFrame finds the new frame.
      _worksheetStacks.put( (WorkspaceFrameId) frameId, new LocationStack( frameId ) );
    }
    PLDependencies.getWebController().setCurrentWindow( frameId );
    return frameId;
  }

  public LocationStack getFrame(FrameId window)
  {
    // A TreeMap with natural ordering throws NullPointerException on a null key, so a null window
    // returns null here instead.
    return window != null ? _worksheetStacks.get( window ) : null;
  }

  public boolean doesFrameExist(FrameId window)
  {
    return _worksheetStacks.get(window) != null;
  }


}
