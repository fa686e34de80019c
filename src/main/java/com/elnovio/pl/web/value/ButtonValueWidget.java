/*
 * Value widget for buttons that never allows editing and takes minimizable icon support from the
 * interface it implements.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;

public class ButtonValueWidget<T extends ButtonValueWidgetConfig> extends ValueWidget<T> implements IMinimizableWidgetWithIcon<T> {
  public ButtonValueWidget( T config ) {
    super(config);
  }

  @Override
  protected boolean allowsEditing() {
    return false;
  }

} // end of class ButtonValueWidget
