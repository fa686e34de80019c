/*
 * Configures the worksheet tab bar. It binds the bar to WorksheetTabBarWidget with id wsTabBar and
 * holds the tab config that refreshTabs uses for each tab it builds.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.menus.TabBarWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class WorksheetTabBarWidgetConfig extends TabBarWidgetConfig
{
  public WorksheetTabBarWidgetConfig()
    {
    setElementClass( WorksheetTabBarWidget.class );
    setId( "wsTabBar" );
    }

  private WorksheetTabWidgetConfig _tabConfig;

  public WorksheetTabWidgetConfig getTabConfig()
    {
    return _tabConfig;
    }

  public List<PCFElementConfig> getCustomChildren()
    {
    // A new list is built on each call and holds only the tab config.
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    list.add(_tabConfig);
    return list;
    }
}
