/*
 * Menu item config built on the minimizable action-with-icon config, adding a checked-state handle
 * and a match rule for child configs.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.action.icon.MinimizableActionWidgetWithIconConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.widget.MenuContainer;

/**
 * Config for a hierarchical menu item that has access to an {@link com.elnovio.pl.web.action.IActionListener}.
 */
public class MenuItemWidgetConfig
    extends MinimizableActionWidgetWithIconConfig
{
  /**
   * Never set in this class, so it is null unless filled in from configuration.
   */
  private IMethodHandle _checked;

  public MenuItemWidgetConfig()
  {
  }

  public IMethodHandle getChecked()
  {
    return _checked;
  }


  /**
   * Only allow menu items or containers
   */
  private static final PCFElementConfigFindCriteria CRITERIA_MENU_ITEM_OR_CONTAINER = new PCFElementConfigFindCriteria() {
    @Override
    public boolean isMatch( PCFElementConfig pcfElement )
    {
      // Matches both action widget configs, which include menu items, and menu containers; any
      // other element is rejected.
      return pcfElement instanceof ActionWidgetConfig || pcfElement instanceof MenuContainer;
    }
  };
}
