/*
 * Declares the CurrencyAmountComponent entity type, its Amount property descriptors and the getter
 * and setter that CurrencyAmountComponentStub implements.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.entity.EntityName;

@EntityName(name = "entity.CurrencyAmountComponent")
public interface CurrencyAmountComponentStubI extends Bean {

  /**
   * Keep this above AMOUNT_PROP. Interface fields initialize in textual order, so the qualified
   * CurrencyAmountComponentStubI.TYPE reference below would pass null if this moved down.
   */
  EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.CurrencyAmountComponent> TYPE =
      new EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.CurrencyAmountComponent>(
          "entity.CurrencyAmountComponent");

  ColumnPropertyInfoCache AMOUNT_PROP =
      new ColumnPropertyInfoCache(
          CurrencyAmountComponentStubI.TYPE,
          "Amount");

  /**
   * Built from the property name alone with no type reference, unlike AMOUNT_PROP, which the
   * stub's accessors use.
   */
  ColumnComponentPropertyInfoCache AMOUNT_COMPONENT_PROP =
      new ColumnComponentPropertyInfoCache("Amount");

  java.math.BigDecimal getAmount();

  void setAmount(final java.math.BigDecimal value);
}
