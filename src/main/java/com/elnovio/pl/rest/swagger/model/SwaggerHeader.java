/*
 * Describes a response header as the shared type constraints of SwaggerTypeFields plus a
 * description. Unlike parameters and items, it carries no extension map. copy rebuilds the header
 * from the inherited getters and makes a new copy only of the nested items definition, and
 * getContainerName reports the "headers" key.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.math.BigDecimal;
import java.util.List;

public class SwaggerHeader extends SwaggerTypeFields
{
  private final String _description;

  public SwaggerHeader( JsonParseObjectLocation location, String type, String format, Boolean allowEmptyValue, SwaggerItemsImpl items, CollectionFormat collectionFormat, Object aDefault, BigDecimal maximum, Boolean exclusiveMaximum, BigDecimal minimum, Boolean exclusiveMinimum, Integer maxLength, Integer minLength, String pattern, Integer maxItems, Integer minItems, Boolean uniqueItems, List<Object> aEnum, BigDecimal multipleOf, String xGwType, Boolean xGwExportEnumeration, String description )
  {
    super( location, type, format, allowEmptyValue, items, collectionFormat, aDefault, maximum, exclusiveMaximum, minimum, exclusiveMinimum, maxLength, minLength, pattern, maxItems, minItems, uniqueItems, aEnum, multipleOf, xGwType, xGwExportEnumeration );
    _description = description;
  }

  public String getDescription()
  {
    return _description;
  }

  /**
   * Items is the nested model object here, so it alone gets a new copy; the enum list and the
   * default value are passed on unchanged.
   */
  public SwaggerHeader copy()
  {
    return new SwaggerHeader( _location, getType(), getFormat(), getAllowEmptyValue(), getItems() == null ? null : getItems().copy(), getCollectionFormat(), getDefault(), getMaximum(), getExclusiveMaximum(), getMinimum(), getExclusiveMinimum(), getMaxLength(), getMinLength(), getPattern(), getMaxItems(), getMinItems(), getUniqueItems(), getEnum(), getMultipleOf(), getXGwType(), getXGwExportEnumeration(), _description );
  }

  @Override
  protected String getContainerName()
  {
    return "headers";
  }
}
