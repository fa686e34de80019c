/*
 * Config for the system alert bar, adding an optional label expression to the inherited section
 * and icon settings; hasLabel reports whether it is set.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.icon.SectionWidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class SystemAlertBarWidgetConfig
  extends SectionWidgetWithIconConfig
{
  private IMethodHandle _label;

  public IMethodHandle getLabel() {
    return _label;
  }

  public boolean hasLabel() {
    return getLabel() != null;
  }

}
