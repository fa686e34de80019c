package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.util.Closure;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.autosave.AutoSaveCache;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.navigator.QuickjumpWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;
import java.util.List;

/**
 * LocationStack reaches this through PLDependencies.getNavigator() to get the AutoSaveCache during
 * pops.
 */
public interface Navigator {

  Workspace getWorkspace();

  void goStartLocation(final EntryPoint location);

  /**
   * Get the top location for our active location stack.  See {@link #getBaseLocation()}.
   */
  Location<?> getTopLocation();

  /**
   * Get the bottom location for our active location stack.
   */
  Location<?> getBaseLocation();

  /**
   * Get the containing location for the specified location.
   *
   * @param location The location
   *
   * @return The containing location
   */
  Location<?> getContainingLocation(final Location<?> location);

  /**
   * Takes this package's Destination, while LocationStack.leadsToUnsavedWork takes
   * pcf.api.Destination.
   */
  boolean leadsToUnsavedWork(Destination destination);

  boolean containsLocation(Location location);

  boolean canPopLocation(Location location);

  /**
   * LocationStack.popLocationStackUntil stores preserved locations here, so this must not be null
   * whenever a pop preserves unsaved autosaveable state.
   */
  AutoSaveCache getAutoSaveCache();

  Location go(FrameType frame, Destination destination);

  Location go(Destination destination);

  Location push(Destination destination);

  Location push(Location entryLocation, Destination destination);

  void assignUniqueRenderId(Location location);

  void popAllAfterLocation(Location location);

  /**
   * The location stack of the current frame.
   */
  LocationStack getCurrentFrame();

  /**
   * A location stack defined by the {@link FrameId} passed in.
   */
  LocationStack getFrame(FrameId type);

  /**
   * Execute the specified closure in the frame of the specified frame id.
   *
   * @param frameId The frame type token
   * @param closure The closure to execute
   */
  Object executeInFrame(FrameId frameId, Closure closure);

  boolean doesFrameExist(FrameId frameId);

  /**
   * Used in navigation syncing methods when constructing a return location
   *
   * @param location the Destination to find a parent LocationGroup for
   *
   * @return the LocationGroup that contains 'location'
   */
  LocationGroup getLocationGroupOnStack(Destination location);

  /**
   * Iterate over only the top most location for each stack.  See {@link #iterateActiveLocations()} for more info.
   */
  Iterator iterateTopLocations();

  /**
   * Iterate over all the locations in the navigator that are contained within a location stack that are part of
   * any frame in the navigator
   */
  Iterator iterateActiveLocations();

  List<Location> getAllLocations();

  @Deprecated
  void leaveAllLocations();

  void popStackBeforeGoOrPush(Destination destination, boolean isPopup, FrameId frameId);

  TabBarWidget getTabBar();

  void setTabBar(String key);

  QuickjumpWidget getQuickjumpWidget();

  boolean hasUnsavedWorkInSession();

  Widget[] getTopWidgets();

  Widget findWidgetByRenderId(String renderId, PCFElementFindCriteria findCriteria);

  DrilldownContext getDrilldownContext();

  void setDrilldownContext(DrilldownContext drilldownContext);

  void clearTabBarCache();

  NavigatorReloadState clearForPcfReload();

  /**
   * Takes the state returned by clearForPcfReload, so the two calls are paired around a reload.
   */
  void restoreAfterPcfReload(NavigatorReloadState state);

  int getPcfConfigurationGeneration();
}
