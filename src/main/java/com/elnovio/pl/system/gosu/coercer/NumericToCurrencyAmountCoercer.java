/*
 * Turns a number into a currency amount. It first coerces the value to BigDecimal through the
 * coercion manager, then wraps the result with CurrencyAmountUtil.
 */
package com.elnovio.pl.system.gosu.coercer;

import com.elnovio.pl.domain.currency.CurrencyAmountUtil;

import gw.api.util.CurrencyUtil;
import gw.config.CommonServices;
import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;

public class NumericToCurrencyAmountCoercer extends StandardCoercer
{
  /**
   * In multi-currency mode the coercion must be written explicitly. Otherwise numbers may become
   * currency amounts implicitly.
   */
  @Override
  public boolean isExplicitCoercion()
  {
    return CurrencyUtil.isMultiCurrencyMode();
  }

  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    // The target type is not used. The value is always converted to BigDecimal first, so any
    // numeric type the coercion manager accepts works.
    return CurrencyAmountUtil.wrap( (BigDecimal) CommonServices.getCoercionManager().
        convertValue( value, JavaTypes.BIG_DECIMAL() ) );
  }

  public static NumericToCurrencyAmountCoercer instance()
  {
    return INSTANCE;
  }

  private static final NumericToCurrencyAmountCoercer INSTANCE = new NumericToCurrencyAmountCoercer();
}
