/*
 * Supplies the flag name and its condition handle to ToolbarFlagElement, where a null condition
 * counts as always active.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

public class ToolbarFlagElementConfig
  extends WidgetConfig
{
  private String _name;
  private IMethodHandle _condition;

  public IMethodHandle getCondition() {
    return _condition;
  }

  public String getName() {
    return _name;
  }
}
