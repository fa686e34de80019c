package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.LocationStack;

import java.util.List;

/**
 * An TabBarWidget specifically for the Worksheets of the Workspace, and used on the south panel of the user interface.
 * This renders as a series of <TABS> of the Worksheets currently part of the Workspace.
 * 
 */
public class WorksheetTabBarWidget<T extends WorksheetTabBarWidgetConfig> extends TabBarWidget<T>
{
  public WorksheetTabBarWidget( T config )
    {
    super( config );
    }

  /**
   * Repopulate the children of this tabbar based on the visible worksheets of the workspace
   */
  public void refreshTabs()
    {
    // Tabs are rebuilt from scratch, so a tab for a worksheet that is no longer visible never
    // lingers.
    clearChildren();

    Workspace workspace = PLDependencies.getNavigator().getWorkspace();
    // Pull tabs off the workspace
    @SuppressWarnings({"unchecked"})
    List<Worksheet> visibleWorksheets = workspace.getVisibleWorksheets();
    
    LocationStack activeWorksheetReference = workspace.getActiveWorksheetStack();
    
    for ( int idx = 0; idx < visibleWorksheets.size(); idx++ )
      {
      Worksheet worksheet = visibleWorksheets.get( idx );
      WorksheetTabWidget tab = new WorksheetTabWidget(
          getConfig().getTabConfig(),
          worksheet,
          activeWorksheetReference.containsLocation( worksheet ) );
      // Every tab shares one config, so the list index is appended to keep ids unique. For
      // example, the third tab gets the suffix "_2".
      tab.setId( tab.getId() + '_' + idx );
      add( tab );
      tab.postCreate();
      tab.enter();
      }
    }
}
