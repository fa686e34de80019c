package com.elnovio.pl.domain.database;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.lang.PublishInGosu;

import java.math.BigDecimal;

/**
 * A value object containing information about CLOB table columns.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ClobColDataDistPublicMethods {

  /**
   * Sets the average length of the column.
   */
  @OverridesAccessor
  void setAverageLength(BigDecimal averageLength);
}
