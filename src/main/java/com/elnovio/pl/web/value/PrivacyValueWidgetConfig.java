/*
 * Holds the privacy widget's encryption expression, which overrides the parent's getter, and the
 * flag PrivacyValueWidget reads to decide whether reflected values are converted.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class PrivacyValueWidgetConfig extends TextValueWidgetConfig
{
  private IMethodHandle _encryptionExpression;
  private boolean _shouldEncryptReflectedValue;

  @Override
  public IMethodHandle getEncryptionExpression()
  {
    return _encryptionExpression;
  }

  public boolean shouldEncryptReflectedValue()
  {
    return _shouldEncryptReflectedValue;
  }
}
