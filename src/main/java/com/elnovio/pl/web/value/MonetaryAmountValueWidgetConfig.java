/*
 * Configures MonetaryAmount value widgets. Values default to currency format, are treated as
 * numeric, align as BigDecimal and reflect as IMoney. The widget uses the currency expression
 * handle held here only when its model has no amount to take a currency from.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.FormatType;

import gw.api.financials.IMoney;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;

public class MonetaryAmountValueWidgetConfig extends TextValueWidgetConfig {

  public FormatType getDefaultFormatType(IPropertyInfo propertyInfo) {
    return FormatType.CURRENCY;
  }

  public IType getValueTypeForAlignment() {
    return TypeSystem.get( BigDecimal.class );
  }

  public IMethodHandle getCurrency() {
    return _currency;
  }

  @Override
  public IType getValueTypeForReflection() {
    return TypeSystem.get( IMoney.class );
  }

  /** private instance data */
  private IMethodHandle _currency;

  protected boolean isValueNumericType() {
    return true;
  }
  
}
