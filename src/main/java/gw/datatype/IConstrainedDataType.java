/*
 * Declares the constraint operations a data type offers. Length, precision, scale, range and
 * currency are looked up for a given object and property. Amounts can be rounded, and both text
 * input and values can be validated. Predicate text can be produced for the integrity and
 * consistency checks on a named column.
 */
package gw.datatype;

import gw.api.util.Range;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.annotation.Nullable;

import typekey.Currency;

/**
 * Represents a Elnovio db.xml data type with GUI constraints.
 */
public interface IConstrainedDataType {

  Integer getLength(Object obj, IPropertyInfo propInfo);

  Integer getPrecision(Object obj, IPropertyInfo propInfo);

  /**
   * Only the scale is marked nullable, so callers must handle a missing scale.
   */
  @Nullable
  Integer getScale(Object obj, IPropertyInfo propInfo);

  BigDecimal round(Object obj, IPropertyInfo propInfo, BigDecimal amount, RoundingMode roundingMode);

  Range<? extends Number> getRange(Object obj, IPropertyInfo propInfo);

  void validateUserInput(Object obj, IPropertyInfo propInfo, String amount);

  void validateValue(Object obj, IPropertyInfo propInfo, Object object);

  boolean isValidateOnSet();

  String getLoaderIntegrityCheckPredicates(String colName);

  String getConsistencyCheckerPredicates(String colName);

  boolean isMoneyBased();

  Currency getCurrency(Object obj, IPropertyInfo propInfo);
}
