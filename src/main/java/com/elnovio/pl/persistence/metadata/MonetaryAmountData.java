/*
 * Money field exposing the names of its separate amount and currency fields.
 */
package com.elnovio.pl.persistence.metadata;

public interface MonetaryAmountData extends FieldData, NullableField, DelegateField, Loadable {
  String getAmountFieldName();
  String getCurrencyFieldName();
}
