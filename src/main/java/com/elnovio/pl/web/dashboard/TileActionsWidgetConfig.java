/*
 * Configuration for a tile's actions group that holds the expression for its dropdown button
 * label.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class TileActionsWidgetConfig extends SectionWidgetConfig {
  private IMethodHandle _dropdownButtonLabel;

  public IMethodHandle getDropdownButtonLabel() {
    return _dropdownButtonLabel;
  }
}
