/*
 * Holds the type and constraint fields shared by array and primitive Swagger objects, such as
 * type, format, bounds, lengths, item counts, pattern and enum values. The constructor stores each
 * value as given, except that the items object is attached to this node and the enum list goes
 * through copy. It also derives a FormattedJsonType from the type, format and xGwType values. That
 * derived value stays null when no type is set or when NativeJsonType does not recognise the type
 * name. Every getter simply returns the stored value. The boxed Boolean, Integer and BigDecimal
 * fields are null whenever the caller passed null, so callers must check for null before unboxing.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;

import java.math.BigDecimal;
import java.util.List;

/**
 * A set of common fields used to describe arrays and primitive types.
 *
 */
public abstract class SwaggerTypeFields extends BaseSwaggerObject {

  public static final String FILE_TYPE = "file";

  private final String _type;
  private final String _format;
  private final Boolean _allowEmptyValue;
  private final SwaggerItemsImpl _items;
  private final CollectionFormat _collectionFormat;
  /**
   * Raw default value exactly as supplied. No check ties it to _type, so it may be a string,
   * number, list or any other object.
   */
  private final Object _default;
  private final BigDecimal _maximum;
  private final Boolean _exclusiveMaximum;
  private final BigDecimal _minimum;
  private final Boolean _exclusiveMinimum;
  private final Integer _maxLength;
  private final Integer _minLength;
  private final String _pattern;
  private final Integer _maxItems;
  private final Integer _minItems;
  private final Boolean _uniqueItems;
  private final List<Object> _enum;
  private final BigDecimal _multipleOf;
  private final String _xGwType;
  private final Boolean _xGwExportEnumeration;
  /**
   * Derived once in the constructor and never recomputed, so it always reflects the type, format
   * and xGwType given at construction.
   */
  private final FormattedJsonType _formattedJsonType;

  /**
   * Swagger 2.0 serialisation styles for array values: csv separates with commas, ssv with spaces,
   * tsv with tabs and pipes with "|", while multi repeats the parameter once per value.
   */
  public enum CollectionFormat {
    csv,
    ssv,
    tsv,
    pipes,
    multi
  }

  public SwaggerTypeFields( JsonParseObjectLocation location, final String type, final String format, final Boolean allowEmptyValue,
                            final SwaggerItemsImpl items, final CollectionFormat collectionFormat, final Object aDefault,
                            final BigDecimal maximum, final Boolean exclusiveMaximum, final BigDecimal minimum,
                            final Boolean exclusiveMinimum, final Integer maxLength, final Integer minLength, final String pattern,
                            final Integer maxItems, final Integer minItems, final Boolean uniqueItems, final List<Object> enumValues,
                            final BigDecimal multipleOf, final String xGwType, final Boolean xGwExportEnumeration) {
    super( location );
    _type = type;
    _format = format;
    _allowEmptyValue = allowEmptyValue;
    // Items can be null for non-array types, so this uses the null-tolerant parent helper instead
    // of a call that would require a value.
    _items = maybeSetParent( items );
    _collectionFormat = collectionFormat;
    _default = aDefault;
    _maximum = maximum;
    _exclusiveMaximum = exclusiveMaximum;
    _minimum = minimum;
    _exclusiveMinimum = exclusiveMinimum;
    _maxLength = maxLength;
    _minLength = minLength;
    _pattern = pattern;
    _maxItems = maxItems;
    _minItems = minItems;
    _uniqueItems = uniqueItems;
    _enum = copy( enumValues );
    _multipleOf = multipleOf;
    _xGwType = xGwType;
    _xGwExportEnumeration = xGwExportEnumeration;
    // All three branches assign _formattedJsonType because the field is final and must be
    // definitely assigned on every path through the constructor.
    if( _type != null ) {
      // See if we can figure out what the native type of this maps to
      NativeJsonType jsonType = NativeJsonType.byName( _type );
      if( jsonType != null ) {
        // Combines the native JSON type with the format and xGwType. For example, type "integer"
        // with format "int64" yields a formatted type for that pair, provided byName recognises
        // "integer".
        _formattedJsonType = new FormattedJsonType( jsonType, format, xGwType );
      }
      else {
        _formattedJsonType = null;
      }
    }
    else {
      _formattedJsonType = null;
    }
  }

  public String getType() {
    return _type;
  }

  public String getFormat() {
    return _format;
  }

  public Boolean getAllowEmptyValue() {
    return _allowEmptyValue;
  }

  public SwaggerItemsImpl getItems() {
    return _items;
  }

  public CollectionFormat getCollectionFormat() {
    return _collectionFormat;
  }

  public Object getDefault() {
    return _default;
  }

  public BigDecimal getMaximum() {
    return _maximum;
  }

  public Boolean getExclusiveMaximum() {
    return _exclusiveMaximum;
  }

  public BigDecimal getMinimum() {
    return _minimum;
  }

  public Boolean getExclusiveMinimum() {
    return _exclusiveMinimum;
  }

  public Integer getMaxLength() {
    return _maxLength;
  }

  public Integer getMinLength() {
    return _minLength;
  }

  public String getPattern() {
    return _pattern;
  }

  public Integer getMaxItems() {
    return _maxItems;
  }

  public Integer getMinItems() {
    return _minItems;
  }

  public Boolean getUniqueItems() {
    return _uniqueItems;
  }

  public List<Object> getEnum() {
    return _enum;
  }

  public BigDecimal getMultipleOf() {
    return _multipleOf;
  }

  public String getXGwType() {
    return _xGwType;
  }

  public Boolean getXGwExportEnumeration() {
    return _xGwExportEnumeration;
  }

  /**
   * Returns null when the type was missing or unrecognised, so callers should fall back to getType
   * in that case.
   */
  public FormattedJsonType getFormattedJsonType() {
    return _formattedJsonType;
  }

}
