package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.render.RenderContext;

/**
 * An tab item on a WorksheetTabBarWidget. Clicking on this tab will switch the workspace to display the corresponding
 * worksheet.
 * 
 */
public class WorksheetTabWidget<T extends WorksheetTabWidgetConfig> extends MenuItemWidget<T>
{
  private Worksheet _worksheet;
  private boolean _isActive;

  public WorksheetTabWidget( T config, Worksheet worksheet, boolean active )
    {
    super( config );
    _worksheet = worksheet;
    _isActive = active;
    }

  public Worksheet getWorksheet()
    {
    return _worksheet;
    }

  public boolean isActionEnabled()
    {
    return hasPermittedAction();
    }

  public WorksheetTabWidget( T config )
    {
    super( config );
    }

  /**
   * Used for the MenuItemWidget interface
   */
  public boolean isAvailable()
    {
    return true;
    }

  /**
   * Used for the MenuItemWidget interface
   */
  public String getLabel()
    {
    return _worksheet.getTabLabel();
    }

  /**
   * Used for the MenuItemWidget interface
   */
  public boolean leadsToCurrentLocation()
    {
    // The active state is fixed at construction, so a change of the active worksheet needs new tab
    // widgets.
    return _isActive;
    }

  /**
   * Used for the MenuItemWidget interface
   */
  public boolean leadsToCurrentLocationOrAnyDescendentDoes()
    {
    return isActive();
    }

  /**
   * Used for the MenuItemWidget interface
   */
  public boolean hasSubMenu()
    {
    return false;
    }

  public boolean isActive()
    {
    return _isActive;
    }

  /**
   * Used for the ActionWidget interface
   */
  public boolean hasPermittedAction()
    {
    // The active tab has no permitted action, so isActionEnabled is false for the tab of the
    // worksheet already shown.
    return !_isActive;
    }

  /**
   * The tab is always visible, regardless of rendering mode or editability.
   */
  public boolean isWidgetVisible( boolean rendering, RenderContext context, Boolean editable )
    {
    return true;
    }
}
