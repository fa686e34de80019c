/*
 * Holds the type keywords shared by Swagger parameter-like objects: type, format, numeric, length
 * and array constraints, enum values and the x-gw extensions. They are stored as final fields, set
 * once in the constructor and read through plain getters. Subclasses such as schema items pass
 * null for keywords they do not carry. The one derived value is a FormattedJsonType, built in the
 * constructor from the type name, format and xGwType whenever NativeJsonType recognizes the type
 * name. Before being stored, nested items go through maybeSetParent and the enum list goes through
 * copy.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;

import java.math.BigDecimal;
import java.util.List;

/**
 * This is a base class for various Swagger objects that have basic type fields.
 */
public abstract class SwaggerTypeFields
  extends BaseSwaggerObject {
  /**
   * Boxed Boolean, Integer and BigDecimal types let null mean that a keyword was absent, which
   * differs from false or zero.
   */
  private final String _type;
  private final String _format;
  private final Boolean _allowEmptyValue;
  private final SwaggerItemsImpl _items;
  private final CollectionFormat _collectionFormat;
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
  private final FormattedJsonType _formattedJsonType;

  /**
   * Constant names are spelled as the Swagger 2.0 collectionFormat values, lowercase included.
   */
  public enum CollectionFormat {
    csv, ssv, tsv, pipes, multi
  }

  public SwaggerTypeFields(JsonParseObjectLocation location, String type, String format, Boolean allowEmptyValue, SwaggerItemsImpl items, CollectionFormat collectionFormat, Object aDefault, BigDecimal maximum, Boolean exclusiveMaximum, BigDecimal minimum, Boolean exclusiveMinimum, Integer maxLength, Integer minLength, String pattern, Integer maxItems, Integer minItems, Boolean uniqueItems, List<Object> enumValues, BigDecimal multipleOf, String xGwType, Boolean xGwExportEnumeration) {
    super(location);
    _type = type;
    _format = format;
    _allowEmptyValue = allowEmptyValue;
    _items = maybeSetParent(items);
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
    _enum = copy(enumValues);
    _multipleOf = multipleOf;
    _xGwType = xGwType;
    _xGwExportEnumeration = xGwExportEnumeration;
    // Each branch assigns _formattedJsonType exactly once because the field is final. A null type
    // and a name that byName does not resolve both leave it null, so callers of
    // getFormattedJsonType must handle null. For example, type "string" with format "date-time"
    // yields a FormattedJsonType carrying both, provided byName knows "string".
    if (_type != null) {
      NativeJsonType jsonType = NativeJsonType.byName(_type);
      if (jsonType != null) {
        _formattedJsonType = new FormattedJsonType(jsonType, format, xGwType);
      } else {
        _formattedJsonType = null;
      }
    } else {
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

  public FormattedJsonType getFormattedJsonType() {
    return _formattedJsonType;
  }
}
