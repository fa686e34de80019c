/*
 * Implements a money component whose amount can be mirrored into a secondary money component on
 * the same owning entity. The secondary component is named by an annotation on this component's
 * reference property. Setting the amount and computing the converted secondary amount both
 * delegate to a shared helper. Each call passes an optional exchange rate override and the
 * application's current rounding mode.
 */
package com.elnovio.pl.domain.currency.impl;

import com.elnovio.pl.domain.currency.MoneyComponent;
import com.elnovio.pl.domain.currency.gen.MoneyComponentStub;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.financials.MoneyComponentFacade;
import gw.api.financials.MoneyComponentFacadeHelper;
import gw.api.financials.SecondaryMoneyComponent;
import gw.api.util.CurrencyUtil;
import gw.entity.IComponentRefPropertyInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;
import java.util.List;

public class MoneyComponentImpl extends MoneyComponentStub implements MoneyComponent {
  public MoneyComponentImpl(BeanProxy owner, IComponentRefPropertyInfo ref) {
    super(owner, ref);
  }

  public BigDecimal calcSecondaryAmount(BigDecimal value) {
    // Same calculation as the two-argument form, with a null override.
    return calcSecondaryAmount(value, null);
  }

  public void setAmount(BigDecimal value, BigDecimal exchangeRateOverride) {
    // The primary amount is stored first, then the helper sets the secondary amount from the same
    // value and override.
    super.setAmount(value);
    MoneyComponentFacadeHelper.setSecondaryAmount(this, value, exchangeRateOverride, CurrencyUtil.getRoundingMode());
  }

  public BigDecimal calcSecondaryAmount(BigDecimal value, BigDecimal exchangeRateOverride) {
    return MoneyComponentFacadeHelper.calcSecondaryAmount(this, value, exchangeRateOverride, CurrencyUtil.getRoundingMode());
  }

  /**
   * Gets the MoneyComponent (if any) that represents the secondary amount of "this".
   * Uses the @SecondaryMoneyComponent(<physical field name>) annotation.
   * Annotation is set on this MoneyComponent's physical field.
   */
  public MoneyComponentFacade getSecondaryMoneyComponent() {
    List<IAnnotationInfo> annotations = getRef().getAnnotation(TypeSystem.get(SecondaryMoneyComponent.class));
    // A null or empty annotation list counts as no secondary component, so the method returns null
    // rather than failing.
    IAnnotationInfo annotation = annotations == null || annotations.isEmpty() ? null : annotations.get(0);
    SecondaryMoneyComponent annotationValue = annotation == null ? null : (SecondaryMoneyComponent) annotation.getValue();
    MoneyComponentFacade result = null;
    if (annotationValue != null) {
      String fieldName = annotationValue.value();
      // The field is resolved on the owner's entity type. A missing property is logged and yields
      // null, while a property of another type fails the cast below with ClassCastException.
      IPropertyInfo secondaryComponentPropertyInfo = this.getOwner().getEntityIntrinsicType().getTypeInfo().getProperty(fieldName);
      if (secondaryComponentPropertyInfo == null) {
        PLLoggerCategory.CONFIG.error("SecondaryMoneyComponent annotation: property '" + fieldName + "' not found on entity '" +
            getOwner().getEntityIntrinsicType().getName() + "'.");
      } else {
        result = (MoneyComponentFacade) secondaryComponentPropertyInfo.getAccessor().getValue(getOwner());
      }
    }
    return result;
  }
}
