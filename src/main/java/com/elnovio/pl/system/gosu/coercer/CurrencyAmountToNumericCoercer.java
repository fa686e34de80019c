/*
 * Turns a money value into a number. It takes the money's amount and lets the shared coercion
 * manager convert that amount to the requested numeric target type. The value must be an IMoney; a
 * null value throws on getAmount.
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.api.financials.IMoney;
import gw.config.CommonServices;
import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;

public class CurrencyAmountToNumericCoercer extends StandardCoercer
{
  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    return CommonServices.getCoercionManager().convertValue( ((IMoney) value).getAmount(), typeToCoerceTo );
  }

  public static CurrencyAmountToNumericCoercer instance()
  {
    return INSTANCE;
  }

  private static final CurrencyAmountToNumericCoercer INSTANCE = new CurrencyAmountToNumericCoercer();
}
