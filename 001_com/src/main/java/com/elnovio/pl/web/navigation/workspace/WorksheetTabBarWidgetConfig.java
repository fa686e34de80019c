/*
 * Configures the worksheet tab bar widget. The constructor fixes its element class and the id
 * "wsTabBar". onPrecompile then builds two child configs: one for the tabs and one for a close-all
 * button whose action closes all worksheets of the navigator's workspace. Both getters return null
 * until onPrecompile has run.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.menus.TabBarWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class WorksheetTabBarWidgetConfig extends TabBarWidgetConfig implements ProvidesCustomConfigs {
  private WorksheetTabWidgetConfig _tabConfig;
  private ActionWidgetConfig _closeAllConfig;

  @SuppressWarnings({"unchecked"})
  public WorksheetTabBarWidgetConfig() {
    setElementClass(WorksheetTabBarWidget.class);
    setId("wsTabBar");
  }

  protected void onPrecompile() {
    super.onPrecompile();
    // The tab config gets this as its parent but is not passed to addChild. It reaches other code
    // only through getTabConfig and getCustomChildConfigs.
    _tabConfig = new WorksheetTabWidgetConfig();
    _tabConfig.setElementClass(WorksheetTabWidget.class);
    _tabConfig.setParent(this);
    _closeAllConfig = new ActionWidgetConfig();
    _closeAllConfig.setElementClass(WorksheetCloseAllButtonWidget.class);
    _closeAllConfig.setAction(new AbstractActionListener() {
      protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
        // Closes every worksheet in the navigator's current workspace, passing null as the
        // argument.
        PLDependencies.getNavigator().getWorkspace().closeAllWorksheets(null);
      }
    });
    addChild(_closeAllConfig);
  }

  public WorksheetTabWidgetConfig getTabConfig() {
    return _tabConfig;
  }

  public ActionWidgetConfig getCloseAllConfig() {
    return _closeAllConfig;
  }

  /**
   * Builds a fresh one-element list on each call. The element is null if onPrecompile has not run
   * yet.
   */
  public List<PCFElementConfig> getCustomChildConfigs() {
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    list.add(_tabConfig);
    return list;
  }

  public String getSmokeTestBaseType() {
    return "gw.smoketest.platform.web.WorksheetTabBarElement";
  }

  protected boolean hasQuickJumpForSmokeTest() {
    return false;
  }

}
