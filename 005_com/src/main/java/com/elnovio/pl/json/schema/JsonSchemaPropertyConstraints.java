/*
 * Holds the validation constraints read for one schema property or items node, as an immutable set
 * of values. Each field is nullable, and null means the keyword was not given, so callers tell a
 * missing limit apart from a zero or false one. The parser fills it through the positional
 * constructor; the no-argument constructor gives an instance with every constraint null.
 */
package com.elnovio.pl.json.schema;

import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class JsonSchemaPropertyConstraints {
  private final Boolean _exclusiveMaximum;
  private final Boolean _exclusiveMinimum;
  private final Integer _maxItems;
  private final Integer _maxLength;
  private final BigDecimal _maximum;
  private final Integer _minLength;
  private final Integer _minItems;
  private final BigDecimal _minimum;
  private final BigDecimal _multipleOf;
  private final String _pattern;
  private final Boolean _uniqueItems;
  private final Boolean _readOnly;
  private final Boolean _xmlAttribute;
  private final String _xmlName;
  private final List<Object> _enumValues;
  private final Boolean _x_gw_nullable;
  private final Boolean _exportEnumeration;

  /**
   * Delegates with seventeen nulls, one for each field, so every getter of this instance returns
   * null.
   */
  public JsonSchemaPropertyConstraints() {
    this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
  }

  /**
   * The arguments are positional, and several neighbours share a type (for example maxItems,
   * maxLength and minLength are all Integer), so a caller that swaps two of them compiles but
   * stores the wrong limits.
   */
  public JsonSchemaPropertyConstraints(
    Boolean exclusiveMaximum,
    Boolean exclusiveMinimum,
    Integer maxItems,
    Integer maxLength,
    BigDecimal maximum,
    Integer minLength,
    Integer minItems,
    BigDecimal minimum,
    BigDecimal multipleOf,
    String pattern,
    Boolean uniqueItems,
    Boolean readOnly,
    @Nullable Boolean xmlAttribute,
    @Nullable String xmlName,
    List<Object> enumValues, Boolean x_gw_nullable, Boolean exportEnumeration) {
    _exclusiveMaximum = exclusiveMaximum;
    _exclusiveMinimum = exclusiveMinimum;
    _maxItems = maxItems;
    _maxLength = maxLength;
    _maximum = maximum;
    _minLength = minLength;
    _minItems = minItems;
    _minimum = minimum;
    _multipleOf = multipleOf;
    _pattern = pattern;
    _uniqueItems = uniqueItems;
    _readOnly = readOnly;
    _xmlAttribute = xmlAttribute;
    _xmlName = xmlName;
    // The constructor stores the caller's list reference directly without copying it, so later
    // changes to that list show through getEnumValues.
    _enumValues = enumValues;
    _x_gw_nullable = x_gw_nullable;
    _exportEnumeration = exportEnumeration;
  }

  @Nullable
  public Boolean getExclusiveMaximum() {
    return _exclusiveMaximum;
  }

  @Nullable
  public Boolean getExclusiveMinimum() {
    return _exclusiveMinimum;
  }

  @Nullable
  public Integer getMaxItems() {
    return _maxItems;
  }

  @Nullable
  public Integer getMaxLength() {
    return _maxLength;
  }

  @Nullable
  public BigDecimal getMaximum() {
    return _maximum;
  }

  @Nullable
  public Integer getMinLength() {
    return _minLength;
  }

  @Nullable
  public Integer getMinItems() {
    return _minItems;
  }

  @Nullable
  public BigDecimal getMinimum() {
    return _minimum;
  }

  @Nullable
  public BigDecimal getMultipleOf() {
    return _multipleOf;
  }

  @Nullable
  public String getPattern() {
    return _pattern;
  }

  @Nullable
  public Boolean getUniqueItems() {
    return _uniqueItems;
  }

  @Nullable
  public Boolean isXmlAttribute() {
    return _xmlAttribute;
  }

  @Nullable
  public String getXmlName() {
    return _xmlName;
  }

  @Nullable
  public Boolean getReadOnly() {
    return _readOnly;
  }

  @Nullable
  public List<Object> getEnumValues() {
    return _enumValues;
  }

  public Boolean getXGwNullable() {return _x_gw_nullable;}

  public Boolean getExportEnumeration() { return _exportEnumeration;}
}
