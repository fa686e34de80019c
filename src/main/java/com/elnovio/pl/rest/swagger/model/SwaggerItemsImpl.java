/*
 * Describes an items entry used by parameters, headers and other items objects, using the
 * constraints of SwaggerTypeFields plus an extension map, and implements SwaggerItems. An items
 * object can hold another SwaggerItemsImpl, so nested arrays form a chain that copy walks
 * recursively. getContainerName reports the "items" key, and getExtensions exposes the extensions
 * to the interface.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import gw.api.rest.swagger.SwaggerItems;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SwaggerItemsImpl extends SwaggerTypeFields implements SwaggerItems
{
  private final Map<String, Object> _xGwExtensions;

  public SwaggerItemsImpl( JsonParseObjectLocation location, String type, String format, Boolean allowEmptyValue, SwaggerItemsImpl items, CollectionFormat collectionFormat, Object aDefault, BigDecimal maximum, Boolean exclusiveMaximum, BigDecimal minimum, Boolean exclusiveMinimum, Integer maxLength, Integer minLength, String pattern, Integer maxItems, Integer minItems, Boolean uniqueItems, List<Object> aEnum, BigDecimal multipleOf, String xGwType, Boolean xGwExportEnumeration, Map<String, Object> xGwExtensions )
  {
    super( location, type, format, allowEmptyValue, items, collectionFormat, aDefault, maximum, exclusiveMaximum, minimum, exclusiveMinimum, maxLength, minLength, pattern, maxItems, minItems, uniqueItems, aEnum, multipleOf, xGwType, xGwExportEnumeration );
    _xGwExtensions = deepCopyAllowNulls( xGwExtensions );
  }

  /**
   * Recurses one level per call: a chain three deep, such as an array of arrays of strings, makes
   * three nested copy calls and stops where getItems returns null. Extensions are passed as they
   * are and go through deepCopyAllowNulls again in the constructor.
   */
  public SwaggerItemsImpl copy()
  {
    return new SwaggerItemsImpl( _location, getType(), getFormat(), getAllowEmptyValue(), getItems() == null ? null : getItems().copy(), getCollectionFormat(), getDefault(),
                                 getMaximum(), getExclusiveMaximum(), getMinimum(), getExclusiveMinimum(), getMaxLength(), getMinLength(), getPattern(), getMaxItems(), getMinItems(), getUniqueItems(), getEnum(),
                                 getMultipleOf(), getXGwType(), getXGwExportEnumeration(), _xGwExtensions );
  }

  @Override
  protected String getContainerName()
  {
    return "items";
  }

  public Map<String, Object> getXGwExtensions()
  {
    return _xGwExtensions;
  }

  /**
   * Returns an empty map instead of null, so interface callers need no null check.
   */
  @Override
  public Map<String, Object> getExtensions()
  {
    return _xGwExtensions == null ? Collections.emptyMap() : _xGwExtensions;
  }
}
