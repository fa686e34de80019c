/*
 * Declares internal accessors for an exchange rate: base and price currencies as Currency
 * typekeys, a normalized rate, a rate scale and the owning ExchangeRateSet. These combine with
 * Retireable and the exchange-rate public and internal method interfaces.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ExchangeRate entity, reached through ExchangeRateInternalAccess.
 */
public interface ExchangeRateInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.currency.ExchangeRatePublicMethods, com.elnovio.pl.domain.currency.impl.ExchangeRateInternalMethods {
  typekey.Currency getBaseCurrency();
  ExchangeRateSet getExchangeRateSet();
  /**
   * BigDecimal holds the rate as an exact decimal, with no binary floating-point rounding.
   */
  java.math.BigDecimal getNormalizedRate();
  typekey.Currency getPriceCurrency();
  /**
   * The Integer return type allows null, while setRateScale takes a primitive int and cannot
   * accept null.
   */
  Integer getRateScale();
  void setBaseCurrency(typekey.Currency value);
  void setNormalizedRate(java.math.BigDecimal value);
  void setPriceCurrency(typekey.Currency value);
  void setRateScale(int value);
}
