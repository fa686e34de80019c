/*
 * Stores a component's single Amount value through the ComponentBase field accessors, keyed by
 * AMOUNT_PROP from CurrencyAmountComponentStubI. The class is abstract, so a concrete subclass
 * supplies everything beyond the constructor, intrinsic type and Amount accessors.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.pl.system.entity.aspect.ComponentBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IComponentRefPropertyInfo;
import gw.lang.reflect.IType;

import java.math.BigDecimal;

public abstract class CurrencyAmountComponentStub extends ComponentBase implements CurrencyAmountComponentStubI {


  protected CurrencyAmountComponentStub(final BeanProxy owner, final IComponentRefPropertyInfo ref) {
    super(owner, ref);
  }

  @Override
  public IType getIntrinsicType() {
    return CurrencyAmountComponentStubI.TYPE.get();
  }

  @Override
        /******
         * Getter/Setter methods for fields in ComponentBase
         */
  public BigDecimal getAmount() {
    // The cast assumes the stored value is a BigDecimal.
    return (BigDecimal) getFieldValueForCodegen(AMOUNT_PROP.get());
  }

  @Override
  public void setAmount(final BigDecimal value) {
    setFieldValueForCodegen(AMOUNT_PROP.get(), value);
  }
}
