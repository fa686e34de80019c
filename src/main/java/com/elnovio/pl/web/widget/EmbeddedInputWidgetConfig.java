/*
 * Adds label settings to the embedded widget config. Label text and label-above are method handles
 * that EmbeddedInputWidget evaluates; bold label is a plain flag and the style class a plain
 * string.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class EmbeddedInputWidgetConfig extends EmbeddedWidgetConfig {

  private IMethodHandle _label;
  private IMethodHandle _labelAbove;
  private boolean _boldLabel;
  private String _labelStyleClass;

  /**
   * Despite the is prefix, this returns the handle itself, which may be null, and not a boolean.
   */
  public IMethodHandle isLabelAbove() {
    return _labelAbove;
  }

  public String getLabelStyleClass() {
    return _labelStyleClass;
  }

  public IMethodHandle getLabel() {
    return _label;
  }

  public boolean isBoldLabel() {
    return _boldLabel;
  }

}
