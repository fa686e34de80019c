/*
 * Verifies at configuration time that a checkbox widget's value type is a boxed or primitive
 * boolean, reporting an error otherwise. When the superclass gives no smoke-test click target, it
 * supplies a fixed fallback.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;

import gw.lang.reflect.java.IJavaType;

public class CheckBoxValueWidgetConfig extends ValueWidgetConfig
{
  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    if (!IJavaType.BOOLEAN.isAssignableFrom(getValueType()) &&
        !IJavaType.pBOOLEAN.isAssignableFrom(getValueType())) {
      context.addError(this, "Checkbox widget must have a boolean value.", null);
    }
  }

  @Override
  public String getSmokeTestClickTarget() {
    String targetId = super.getSmokeTestClickTarget();
    return (targetId == null) ? "gw.smoketest.platform.web.PCFLocation" : targetId;
  }
}
