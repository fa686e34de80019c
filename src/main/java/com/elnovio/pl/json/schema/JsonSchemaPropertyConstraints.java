/*
 * Holds the validation and XML keywords read from one schema property or items node. There is one
 * nullable field per keyword, and null means the keyword was not given. All fields are final and
 * set only by the constructor. The accessors return the stored values, and deepClone builds a new
 * holder with the same values.
 */
package com.elnovio.pl.json.schema;

import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings( "WeakerAccess" )
public class JsonSchemaPropertyConstraints
{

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
   * Gives an instance with every keyword absent.
   */
  public JsonSchemaPropertyConstraints()
  {
    this( null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null );
  }

  /**
   * Arguments are positional, and several neighbours share a type, so a swapped pair still
   * compiles. For example, maxItems and maxLength are both Integer, third and fourth. The parser's
   * call must follow this exact order.
   */
  @SuppressWarnings( "unused" )
  public JsonSchemaPropertyConstraints( Boolean exclusiveMaximum,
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
                                        List<Object> enumValues,
                                        Boolean x_gw_nullable,
                                        Boolean exportEnumeration )
  {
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
    _enumValues = enumValues;
    _x_gw_nullable = x_gw_nullable;
    _exportEnumeration = exportEnumeration;
  }

  @Nullable
  public Boolean getExclusiveMaximum()
  {
    return _exclusiveMaximum;
  }

  @Nullable
  public Boolean getExclusiveMinimum()
  {
    return _exclusiveMinimum;
  }

  @Nullable
  public Integer getMaxItems()
  {
    return _maxItems;
  }

  @Nullable
  public Integer getMaxLength()
  {
    return _maxLength;
  }

  @Nullable
  public BigDecimal getMaximum()
  {
    return _maximum;
  }

  @Nullable
  public Integer getMinLength()
  {
    return _minLength;
  }

  @Nullable
  public Integer getMinItems()
  {
    return _minItems;
  }

  @Nullable
  public BigDecimal getMinimum()
  {
    return _minimum;
  }

  @Nullable
  public BigDecimal getMultipleOf()
  {
    return _multipleOf;
  }

  @Nullable
  public String getPattern()
  {
    return _pattern;
  }

  @Nullable
  public Boolean getUniqueItems()
  {
    return _uniqueItems;
  }

  @Nullable
  public Boolean isXmlAttribute()
  {
    return _xmlAttribute;
  }

  @Nullable
  public String getXmlName()
  {
    return _xmlName;
  }

  @Nullable
  public Boolean getReadOnly()
  {
    return _readOnly;
  }

  @Nullable
  public List<Object> getEnumValues()
  {
    return _enumValues;
  }

  public Boolean getXGwNullable()
  {
    return _x_gw_nullable;
  }

  public Boolean getExportEnumeration()
  {
    return _exportEnumeration;
  }

  /**
   * The enum list is passed on as the same reference, so both instances share it. The other fields
   * are Boolean, Integer, BigDecimal or String values, which cannot be changed.
   */
  JsonSchemaPropertyConstraints deepClone()
  {
    return new JsonSchemaPropertyConstraints(
      _exclusiveMaximum,
      _exclusiveMinimum,
      _maxItems,
      _maxLength,
      _maximum,
      _minLength,
      _minItems,
      _minimum,
      _multipleOf,
      _pattern,
      _uniqueItems,
      _readOnly,
      _xmlAttribute,
      _xmlName,
      _enumValues,
      _x_gw_nullable,
      _exportEnumeration );
  }
}
