/*
 * Toolbar button widget that is also a picker listener, built from a picker button config.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.navigation.PickerListener;

public class PickerToolbarButtonWidget<T extends PickerToolbarButtonWidgetConfig> extends ToolbarButtonWidget<T>
  implements PickerListener
{
  public PickerToolbarButtonWidget( T compiledElement )
  {
    super( compiledElement );
  }
}
