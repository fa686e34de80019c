/*
 * Gives every worksheet tab one shared action listener. Clicking a tab that is not active switches
 * the workspace to that tab's worksheet window; clicking the active tab does nothing.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class WorksheetTabWidgetConfig extends MenuItemWidgetConfig
{
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      // The event source must be a WorksheetTabWidget, or this cast throws.
      WorksheetTabWidget widget = (WorksheetTabWidget) eventSource;
      if( !widget.isActive() )
      {
        Workspace workspace = PLDependencies.getNavigator().getWorkspace();
        workspace.switchToWorksheet( widget.getWorksheet().getWindow() );
      }
    }
  };

  public WorksheetTabWidgetConfig()
  {
    setAction( ACTION_LISTENER );
  }

}
