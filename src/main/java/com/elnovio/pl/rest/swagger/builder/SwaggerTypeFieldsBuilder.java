/*
 * Collects the type and validation keywords shared by Swagger parameters and similar objects:
 * type, format, default, length, numeric range, item count, pattern, uniqueness and enum values. T
 * is the concrete subclass, as in SwaggerParameterBuilder, so every setter returns the caller's
 * own builder type and a chain can mix these calls with subclass-specific ones. Each setter stores
 * one value through the inherited set method and returns _this().
 */
package com.elnovio.pl.rest.swagger.builder;

import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import java.math.BigDecimal;
import java.util.Arrays;

public abstract class SwaggerTypeFieldsBuilder<T extends SwaggerTypeFieldsBuilder> extends BaseSwaggerObjectBuilder {
  public T withType(String type) {
    set("type", type);
    return _this();
  }

  public T withFormat(String format) {
    set("format", format);
    return _this();
  }

  public T withDefault(Object defaultValue) {
    set("default", defaultValue);
    return _this();
  }

  public T withMaxLength(Integer maxLength) {
    set("maxLength", maxLength);
    return _this();
  }

  public T withMinLength(Integer minLength) {
    set("minLength", minLength);
    return _this();
  }

  public T withCollectionFormat(SwaggerTypeFields.CollectionFormat collectionFormat) {
    set("collectionFormat", collectionFormat);
    return _this();
  }

  public T withItems(SwaggerItemsBuilder itemsBuilder) {
    set("items", itemsBuilder);
    return _this();
  }

  /**
   * Stores only the flag; the bound itself is set separately by withMinimum.
   */
  public T withExclusiveMinimum(Boolean exclusiveMinimum) {
    set("exclusiveMinimum", exclusiveMinimum);
    return _this();
  }

  /**
   * The int overload converts to BigDecimal so "minimum" holds one numeric type whichever overload
   * is used; e.g. withMinimum(5) stores new BigDecimal(5).
   */
  public T withMinimum(int minimum) {
    return withMinimum(new BigDecimal(minimum));
  }

  public T withMinimum(BigDecimal minimum) {
    set("minimum", minimum);
    return _this();
  }

  /**
   * Stores only the flag; the bound itself is set separately by withMaximum.
   */
  public T withExclusiveMaximum(Boolean exclusiveMaximum) {
    set("exclusiveMaximum", exclusiveMaximum);
    return _this();
  }

  public T withMaximum(int maximum) {
    return withMaximum(new BigDecimal(maximum));
  }

  public T withMaximum(BigDecimal maximum) {
    set("maximum", maximum);
    return _this();
  }

  public T withMaxItems(Integer maxItems) {
    set("maxItems", maxItems);
    return _this();
  }

  public T withMinItems(Integer minItems) {
    set("minItems", minItems);
    return _this();
  }

  /**
   * Converts like withMinimum, so withMultipleOf(3) stores new BigDecimal(3).
   */
  public T withMultipleOf(int multipleOf) {
    return withMultipleOf(new BigDecimal(multipleOf));
  }

  public T withMultipleOf(BigDecimal multipleOf) {
    set("multipleOf", multipleOf);
    return _this();
  }

  public T withPattern(String pattern) {
    set("pattern", pattern);
    return _this();
  }

  public T withUniqueItems(Boolean uniqueItems) {
    set("uniqueItems", uniqueItems);
    return _this();
  }

  public T withXGwType(String xGwType) {
    set("x-gw-type", xGwType);
    return _this();
  }

  public T withXGwExportEnumeration(Boolean value) {
    set("x-gw-export-enumeration", value);
    return _this();
  }

  /**
   * Arrays.asList gives a fixed-size list backed by the varargs array, keeping argument order; no
   * arguments yields an empty list.
   */
  public T withEnums(Object... rawEnumValues) {
    set("enum", Arrays.asList(rawEnumValues));
    return _this();
  }

  /**
   * Unchecked cast that holds only while each subclass names itself as T, as
   * SwaggerParameterBuilder does; a mismatched T surfaces as a ClassCastException where the result
   * is used.
   */
  @SuppressWarnings("unchecked")
  private T _this() {
    return (T) this;
  }
}
