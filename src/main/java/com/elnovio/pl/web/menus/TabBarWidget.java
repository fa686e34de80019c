/*
 * Holds the tab bar at the top of a screen, acting as a root naming container in the north panel.
 * When entered, it pulls in the configured system alert bar section, if any. It also exposes the
 * main frame's base location and whether the quick jump control is hidden, which is read from a
 * configured method handle.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.panel.SystemAlertBarWidget;
import com.elnovio.pl.web.widget.TopLevelPanelName;

/**
 * This widget represents the top most menu bar-type widget in a screen, containing the tabs
 */
public class TabBarWidget<T extends TabBarWidgetConfig> extends SectionWidget<T> {
  public TabBarWidget(T config) {
    super(config);
  }

  @Override
  protected void onEnter() {
    // The alert bar section is included before super.onEnter runs.
    if (getConfig().getSystemAlertBar() != null) {
      includeSection(getConfig().getSystemAlertBar(), null);
    }

    super.onEnter();
  }

  public SystemAlertBarWidget getSystemAlertBar() {
    return getChild(SystemAlertBarWidget.class);
  }

  @Override
  protected boolean isRootNamingContainer() {
    return true;
  }

  /**
   * Returns the base location of the main frame, or null if there is none
   */
  @Override
  public Location getLocation() {
    // Returns null at either step: when there is no navigator, or when the navigator has no main
    // frame.
    Navigator navigator = PLDependencies.getNavigator();
    if (navigator == null) {
      return null;
    }
    LocationStack mainFrame = navigator.getFrame(FrameId.MAIN);
    return mainFrame == null ? null : mainFrame.getBaseLocation();
  }

  public boolean isHideQuickJump() {
    IMethodHandle call = getConfig().getHideQuickJump();
    // Only a result equal to Boolean.TRUE hides quick jump; a missing handle, a null result or any
    // other value yields false.
    return (call != null) && Boolean.TRUE.equals(call.invoke(this));
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.NORTH;
  }
}
