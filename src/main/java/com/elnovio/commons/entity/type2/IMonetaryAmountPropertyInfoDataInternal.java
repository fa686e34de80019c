/*
 * Describes a monetary amount property by its scale, precision, currency scaling flag, and the
 * names of its amount and currency properties.
 */
package com.elnovio.commons.entity.type2;

public interface IMonetaryAmountPropertyInfoDataInternal extends IEntityPropertyInfoDataInternal
{
  boolean isScaleToCurrency();

  int getScale();

  int getPrecision();

  String getAmountPropertyName();

  String getCurrencyPropertyName();
}
