/*
 * Widget config that supplies its own encryption expression field through the parent's getter.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class PrivacyValueWidgetConfig extends TextValueWidgetConfig {

  private IMethodHandle _encryptionExpression;

  @Override
  public IMethodHandle getEncryptionExpression() {
    return _encryptionExpression;
  }
}
