/*
 * Adds nothing to ToolbarInputWidget beyond narrowing the config type to range-input configs.
 */
package com.elnovio.pl.web.panel.toolbar;

public class ToolbarRangeInputWidget<T extends ToolbarRangeInputWidgetConfig> extends ToolbarInputWidget<T>
{

  public ToolbarRangeInputWidget(T config)
  {
    super(config);
  }

}
