/*
 * Configuration for an info-bar element, holding the value and value-icon handles and the text
 * shown when the value evaluates to null.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.icon.ActionWidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class InfoBarElementWidgetConfig extends ActionWidgetWithIconConfig {
  protected IMethodHandle _value;
  private String _nullString = "";
  private IMethodHandle _valueIcons;

  public String getNullString() {
    return _nullString;
  }

  public IMethodHandle getValue() {
    return _value;
  }

  public IMethodHandle getValueIcons() {
    return _valueIcons;
  }
}
