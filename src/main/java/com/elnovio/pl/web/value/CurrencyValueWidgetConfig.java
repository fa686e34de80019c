package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.FormatType;

import gw.api.financials.IMoney;
import gw.api.financials.IPairedMoney;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;

/**
 * Config for a currency input. An optional exchange rate expression is used when setting
 * amounts and calculating secondary amounts of paired money values.
 */
public class CurrencyValueWidgetConfig extends TextValueWidgetConfig {
  /**
   * Optional expression. When it is null, CurrencyValueWidget passes a null exchange rate.
   */
  private IMethodHandle _exchangeRate;

  @Override
  public FormatType getDefaultFormatType(IPropertyInfo propertyInfo) {
    return FormatType.CURRENCY;
  }

  /**
   * Alignment follows the amount type, BigDecimal, so currency values line up as numbers.
   */
  @Override
  public IType getValueTypeForAlignment() {
    return getMoneyComponentAmountType();
  }

  /**
   * @return Type to be used to get value alignment
   */
  public static IType getMoneyComponentAmountType() {
    return TypeSystem.get(BigDecimal.class);
  }

  public IMethodHandle getExchangeRate() {
    return _exchangeRate;
  }

  // Reports IPairedMoney when the bound type is assignable to it, otherwise IMoney.
  @Override
  public IType getValueTypeForReflection() {
    // The check runs against the bound type, so only bindings that can hold an IPairedMoney report
    // the paired type.
    IType type = super.getValueTypeForReflection();
    
    IType pairMoneyType = TypeSystem.get(IPairedMoney.class);
    if (TypeUtil.isNominallyOrStructurallyAssignable(pairMoneyType, type)) {
      return pairMoneyType;
    } else {
      return TypeSystem.get(IMoney.class);
    }
  }

  /**
   * Treated as numeric even though the model value is money.
   */
  @Override
  protected boolean isValueNumericType() {
    return true;
  }
}
