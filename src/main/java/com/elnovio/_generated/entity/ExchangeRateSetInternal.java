/*
 * Declares internal accessors for a set of exchange rates: name, description, effective and expiry
 * dates, a market-rates flag, and the member rates, added one at a time and read back as an array.
 * It also takes on Retireable and the exchange-rate-set public and internal method contracts.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ExchangeRateSet entity, reached through ExchangeRateSetInternalAccess.
 */
public interface ExchangeRateSetInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods, com.elnovio.pl.domain.currency.impl.ExchangeRateSetInternalMethods {
  void addToExchangeRates(ExchangeRate value);
  ExchangeRate[] getExchangeRates();
  String getName();
  /**
   * isMarketRates returns a primitive boolean, while setMarketRates takes a Boolean wrapper, so
   * passing null to the setter compiles.
   */
  boolean isMarketRates();
  void setDescription(String value);
  void setEffectiveDate(java.util.Date value);
  void setExpireDate(java.util.Date value);
  void setMarketRates(Boolean value);
  void setName(String value);
  String getDescription();
}
