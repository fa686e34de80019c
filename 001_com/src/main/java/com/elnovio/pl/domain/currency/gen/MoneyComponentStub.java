/*
 * Stores a money component's Amount and Currency through the ComponentBase field accessors, each
 * keyed by its property from MoneyComponentStubI. As in CurrencyAmountComponentStub, the class
 * defines only the constructor, the intrinsic type and these accessors, and stays abstract.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.entity.aspect.ComponentBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IComponentRefPropertyInfo;
import gw.lang.reflect.IType;

import java.math.BigDecimal;

public abstract class MoneyComponentStub extends ComponentBase implements MoneyComponentStubI {


  protected MoneyComponentStub(final BeanProxy owner, final IComponentRefPropertyInfo ref) {
    super(owner, ref);
  }

  /**
   * Always returns the MoneyComponent type, whatever owner bean and ref were given to the
   * constructor.
   */
  @Override
  public IType getIntrinsicType() {
    return MoneyComponentStubI.TYPE.get();
  }

  @Override
        /******
         * Getter/Setter methods for fields in ComponentBase
         */
  public BigDecimal getAmount() {
    return (BigDecimal) getFieldValueForCodegen(AMOUNT_PROP.get());
  }

  @Override
  public void setAmount(final BigDecimal value) {
    setFieldValueForCodegen(AMOUNT_PROP.get(), value);
  }

  @Override
  public Currency getCurrency() {
    return (Currency) getFieldValueForCodegen(CURRENCY_PROP.get());
  }

  @Override
  public void setCurrency(final Currency value) {
    setFieldValueForCodegen(CURRENCY_PROP.get(), value);
  }
}
