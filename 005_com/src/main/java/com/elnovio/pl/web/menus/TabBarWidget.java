/*
 * Tab bar section widget that acts as a root naming container and, on entry, includes the
 * configured system alert bar section if there is one. Its location is the base location of the
 * navigator's main frame. The current tab is the menu item child whose action leads to that
 * location. Quick jump is hidden only when the configured method handle returns Boolean.TRUE.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.panel.SystemAlertBarWidget;

public class TabBarWidget<T extends TabBarWidgetConfig> extends SectionWidget<T> {

  public TabBarWidget(T config) {
    super(config);
  }

  @Override
  protected void onEnter() {
    // The alert bar is included before the parent's entry step; when the config has none, this
    // step is skipped.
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

  @Override
  public Location getLocation() {
    Navigator navigator = PLDependencies.getNavigator();
    // Returns null instead of failing when either the navigator or its main frame is missing.
    if (navigator == null) {
      return null;
    }
    LocationStack mainFrame = navigator.getFrame(FrameId.MAIN);
    return mainFrame == null ? null : mainFrame.getBaseLocation();
  }

  public MenuItemWidget getCurrentTab() {
    return (MenuItemWidget) getChild(
        new PCFElementFindCriteria(){
          @Override
          public boolean isMatch(PCFElement pcfElement) {
            // The class test runs first, so the ActionWidget cast is only applied to menu item
            // widgets.
            return PCFElementByClassCriteria.MENU_ITEM_WIDGET.isMatch(pcfElement) &&
                ((ActionWidget) pcfElement).leadsToCurrentLocation();
          }
        });
  }

  public boolean isHideQuickJump() {
    IMethodHandle call = getConfig().getHideQuickJump();
    // Quick jump stays shown when the handle is null or returns anything other than Boolean.TRUE,
    // including null.
    return call != null && Boolean.TRUE.equals(call.invoke(this));
  }

}
