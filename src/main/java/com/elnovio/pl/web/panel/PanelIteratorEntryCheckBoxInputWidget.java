/*
 * Input widget for a panel iterator entry's checkbox, inheriting all behaviour from InputWidget
 * unchanged.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;

public class PanelIteratorEntryCheckBoxInputWidget<T extends InputWidgetConfig> extends InputWidget<T>
{
  public PanelIteratorEntryCheckBoxInputWidget( T config)
  {
    super(config);
  }
}
