/*
 * Exposes an exchange rate's value to Gosu as a BigDecimal through the entity interface
 * annotations.
 */
package com.elnovio.pl.domain.currency;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

import java.math.BigDecimal;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ExchangeRatePublicMethods {

  BigDecimal getRate();
  
  void setRate(BigDecimal arg);
}
