/*
 * Declares the MoneyComponent entity type, its Amount and Currency descriptors in plain and
 * component forms, and the accessors that MoneyComponentStub implements.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;

import gw.entity.EntityName;

@EntityName(name = "entity.MoneyComponent")
public interface MoneyComponentStubI extends Bean {

  /**
   * Keep this above the descriptors. Interface fields initialize in textual order, so AMOUNT_PROP
   * and CURRENCY_PROP would receive null through the qualified TYPE reference if this moved below
   * them.
   */
  EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.MoneyComponent> TYPE =
      new EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.MoneyComponent>(
          "entity.MoneyComponent");

  ColumnPropertyInfoCache AMOUNT_PROP =
      new ColumnPropertyInfoCache(
          MoneyComponentStubI.TYPE,
          "Amount");

  /**
   * The component form, built from the name alone; the stub's accessors use AMOUNT_PROP instead.
   */
  ColumnComponentPropertyInfoCache AMOUNT_COMPONENT_PROP =
      new ColumnComponentPropertyInfoCache("Amount");

  TypekeyPropertyInfoCache CURRENCY_PROP =
      new TypekeyPropertyInfoCache(
          MoneyComponentStubI.TYPE,
          "Currency");

  /**
   * The typekey counterpart of AMOUNT_COMPONENT_PROP, for the Currency field.
   */
  TypekeyComponentPropertyInfoCache CURRENCY_COMPONENT_PROP =
      new TypekeyComponentPropertyInfoCache("Currency");

  java.math.BigDecimal getAmount();

  void setAmount(final java.math.BigDecimal value);

  com.elnovio.pl.domain.currency.tl.Currency getCurrency();

  void setCurrency(final com.elnovio.pl.domain.currency.tl.Currency value);
}
