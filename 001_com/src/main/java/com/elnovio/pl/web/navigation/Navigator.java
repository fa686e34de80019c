/*
 * Declares the navigation operations a session works through: moving between locations with go and
 * push, reading and popping the location stack of each frame, checking for unsaved work, and
 * reaching the auto-save cache, tab bar, quickjump widget, widgets by render ID and the drilldown
 * context. LocationStack reaches the auto-save cache through this interface when it preserves
 * popped locations.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.util.Closure;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.autosave.AutoSaveCache;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.navigator.QuickjumpWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;

/**
 * Interface to abstract capabilities from Navigator.
 */
public interface Navigator {

  public Workspace getWorkspace();

  public void goStartLocation(EntryPoint entryPoint);

  public Location getTopLocation();

  public Location getBaseLocation();

  public Location getContainingLocation(final Location location);

  public boolean leadsToUnsavedWork(final Destination event);

  public boolean containsLocation(final Location location);

  public boolean canPopLocation(final Location location);

  public AutoSaveCache getAutoSaveCache();

  public Location go(FrameType frameType, Destination event);

  public Location go(final Destination event);

  public Location push(final Destination event);

  public Location push(final Location after, final Destination event);

  public void assignUniqueRenderId(final Location location);

  public void popAllAfterLocation(Location location);

  /**
   * Returns a LocationStack; popLocationStackUntil on it performs the popping with auto-save
   * decisions.
   */
  public LocationStack getCurrentFrame();

  public LocationStack getFrame(FrameId type);

  public Object executeInFrame(FrameId type, Closure closure);

  public boolean doesFrameExist(FrameId type);

  public LocationGroup getLocationGroupOnStack(Destination destination);

  public Iterator iterateTopLocations();

  public Iterator iterateActiveLocations();

  @Deprecated
  public void leaveAllLocations();

  public void popStackBeforeGoOrPush(Destination event, boolean push);

  public TabBarWidget getTabBar();

  public void setTabBar(final String tabBarId);

  public QuickjumpWidget getQuickjumpWidget();

  public boolean hasUnsavedWorkInSession();

  public Widget[] getTopWidgets();

  public Widget findWidgetByRenderId(final String clientId, PCFElementFindCriteria updateFindCriteria);

  public DrilldownContext getDrilldownContext();
  
  public void setDrilldownContext(DrilldownContext drilldownContext);

  public void clearTabBarCache();

}
