/*
 * Password config: an optional validation expression and a hash flag that is false unless
 * configured.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class PasswordValueWidgetConfig extends TextValueWidgetConfig {
 
  /**
   * Null when unset; the widget then skips its extra validation.
   */
  private IMethodHandle _passwordValidationExpression;
  private Boolean _shouldApplyHash = Boolean.FALSE;

  public IMethodHandle getPasswordValidationExpression() {
    return _passwordValidationExpression;
  }

  public boolean shouldApplyHash() {
    return _shouldApplyHash;
  }

}
