package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.page.PopupConfig;

/**
 * A PCF element that describes the page context for a worksheet of the Workspace.
 * 
 */
public class WorksheetConfig extends PopupConfig
{
  /**
   * Expression evaluated against the worksheet to produce its tab label.
   */
  private IMethodHandle _tabLabel;
  private boolean _closeOnLeaveScope;

  /**
   * Worksheets are never autosaved.
   */
  public boolean isAutosaveable()
    {
    return false;
    }

  public IMethodHandle getTabLabel()
    {
    return _tabLabel;
    }

  public boolean isCloseOnLeaveScope()
    {
    return _closeOnLeaveScope;
    }
}
