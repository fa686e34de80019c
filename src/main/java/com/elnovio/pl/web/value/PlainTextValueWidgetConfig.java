/*
 * Two optional expressions read by PlainTextValueWidget, for the empty label and for enabling the
 * action; each stays null unless set.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class PlainTextValueWidgetConfig extends TextValueWidgetConfig {

  private IMethodHandle _emptyLabel;

  private IMethodHandle _actionEnabled;

  public IMethodHandle getEmptyLabel() {
    return _emptyLabel;
  }

  public IMethodHandle getActionEnabled() {
    return _actionEnabled;
  }
}
