/*
 * Implements a money-like component that stores an amount on an owning entity and reads its
 * currency, exchange rate and secondary money value from other properties of that owner. Those
 * properties are named through annotations on the component's reference property. Setting the
 * amount also writes a converted copy into the secondary money when that target is mutable. Each
 * lookup reads only the first matching annotation and resolves the named property through the
 * owner's type information. When the property is absent or of the wrong type, the lookup logs an
 * error and returns null.
 */
package com.elnovio.pl.domain.currency.impl;

import com.elnovio.pl.domain.currency.CurrencyAmountComponent;
import com.elnovio.pl.domain.currency.gen.CurrencyAmountComponentStub;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.financials.CurrencyAmount;
import gw.api.financials.CurrencyProperty;
import gw.api.financials.ExchangeRateProperty;
import gw.api.financials.IMoney;
import gw.api.financials.IMutableMoney;
import gw.api.financials.SecondaryMoneyComponent;
import gw.api.util.CurrencyUtil;
import gw.entity.IComponentRefPropertyInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.math.BigDecimal;
import java.util.List;

public class CurrencyAmountComponentImpl extends CurrencyAmountComponentStub implements CurrencyAmountComponent {
  public CurrencyAmountComponentImpl(BeanProxy owner, IComponentRefPropertyInfo ref) {
    super(owner, ref);
  }

  public void setAmount(java.math.BigDecimal value) {
    super.setAmount(value);
    IMoney secondaryAmount = getSecondaryMoneyComponent();
    // Read-only secondary values are skipped, and so is a null result from a missing annotation or
    // a failed lookup, so only the primary amount changes.
    if (secondaryAmount instanceof IMutableMoney) {
      ((IMutableMoney) secondaryAmount).setAmount(calcSecondaryAmount(value));
    }
  }

  public BigDecimal calcSecondaryAmount(BigDecimal value) {
    IMoney secondaryAmount = getSecondaryMoneyComponent();
    if (secondaryAmount == null) {
      return null;
    } else {
      // Converts from this component's currency into the secondary money's own currency at the
      // annotated rate, using the application's current rounding mode.
      return CurrencyAmount.getAmountOrNull(
          CurrencyUtil.convertAmount(value, getCurrency(),
              secondaryAmount.getCurrency(), getExchangeRate(), true, CurrencyUtil.getRoundingMode()));
    }
  }

  public IMoney getSecondaryMoneyComponent() {
    List<IAnnotationInfo> annotations = getRef().getAnnotation(TypeSystem.get(SecondaryMoneyComponent.class));
    if (!annotations.isEmpty()) {
      SecondaryMoneyComponent annotation = (SecondaryMoneyComponent) annotations.get(0).getValue();
      return (IMoney) this.getPropertyValue(annotation.value(), TypeSystem.get(IMoney.class));
    } else {
      return null;
    }
  }

  public Currency getCurrency() {
    List<IAnnotationInfo> annotations = getRef().getAnnotation(TypeSystem.get(CurrencyProperty.class));
    // The default currency is used only when no annotation exists; an annotation naming a missing
    // or mistyped property yields null instead.
    if (!annotations.isEmpty()) {
      CurrencyProperty annotation = (CurrencyProperty) annotations.get(0).getValue();
      return (Currency) this.getPropertyValue(annotation.value(), Currency.TYPE.get());
    } else {
      return CurrencyUtil.getDefaultCurrency();
    }
  }

  private BigDecimal getExchangeRate() {
    List<IAnnotationInfo> annotations = getRef().getAnnotation(TypeSystem.get(ExchangeRateProperty.class));
    Number rate = null;

    if (!annotations.isEmpty()) {
      ExchangeRateProperty annotation = (ExchangeRateProperty) annotations.get(0).getValue();
      // Any Number-typed property is accepted here and widened to BigDecimal below; without an
      // annotation, rate stays null.
      rate = (Number) this.getPropertyValue(annotation.value(), IJavaType.NUMBER);
    }

    return NumberUtil.toBigDecimal(rate);
  }

  private Object getPropertyValue(String propertyName, IType expectedType) {
    IPropertyInfo property = getOwner().getIntrinsicType().getTypeInfo().getProperty(propertyName);
    if (property == null) {
      PLLoggerCategory.CONFIG.error("CurrencyAmountComponent annotation: property \"" + propertyName + "\" not found on entity \"" +
          getOwner().getEntityIntrinsicType().getName() + "\".");
      return null;
    } else if (!expectedType.isAssignableFrom(property.getFeatureType())) {
      PLLoggerCategory.CONFIG.error("CurrencyAmountComponent annotation: property \"" + propertyName + "\" of entity \"" +
          getOwner().getEntityIntrinsicType().getName() + "\" is of type " + property.getFeatureType().getName() +
          ", but must be of type " + expectedType.getName());
      return null;
    } else {
      return property.getAccessor().getValue(getOwner());
    }
  }
}
