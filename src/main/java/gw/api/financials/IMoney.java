package gw.api.financials;

import gw.lang.PublishInGosu;

import java.math.BigDecimal;

import typekey.Currency;

/**
 * The base definition for a money interface.  Every other money interface extends this one.
 * It provides getters for the base properties, amount and currency, which are defined for every money type.
 */
@PublishInGosu
public interface IMoney {

  /**
   * Read together with getCurrency; an amount alone does not say which currency it is in.
   */
  BigDecimal getAmount();

  Currency getCurrency();
}
