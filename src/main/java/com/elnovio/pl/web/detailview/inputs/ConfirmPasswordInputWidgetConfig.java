/*
 * Holds the fixed child ids used to find the old-password, password and confirmation value
 * widgets, plus the handle whose result decides whether the old password is required.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ConfirmPasswordInputWidgetConfig extends InputWidgetConfig {

  static final String OLDPASSWORD_WIDGET_ID = "OldPasswordInputWidget";
  public static final String PASSWORD_WIDGET_ID = "PasswordInputWidget";
  static final String CONFIRM_WIDGET_ID = "ConfirmInputWidget";

  private IMethodHandle _requireOldPassword;

  public IMethodHandle getRequireOldPassword(){
    return _requireOldPassword;
  }
}
