/*
 * Configures a range widget rendered as a group of checkboxes. isCheckboxes always answers true,
 * and verification reports an error pointing to the radio widget when the value type cannot hold
 * several selections.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;

import gw.lang.reflect.IType;

public class CheckboxGroupRangeValueWidgetConfig extends ExpressionRangeValueWidgetConfig
{
  public void setOptionIcon( String optionIcon )
  {
    super.setOptionIcon( optionIcon );
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    IType valueType = getValueType();
    // A null value type skips the multi-select check.
    if (valueType != null && !isMultiSelect()) {
      PCFVerificationContextImpl.getCurrent().addError( this, "has a value type that does not support multi-select: " + valueType + ". Use range radio widget for single select instead.", null );
    }
  }

  @Override
  public boolean isCheckboxes() {
    return true;
  }
}
