/*
 * Models one Swagger parameter, which is either a full definition or a $ref pointer. It adds a
 * name, a location, a description, a required flag, a body schema and an extension map on top of
 * the type constraints kept by SwaggerTypeFields. The schema is attached with this object as its
 * parent, and copy rebuilds the parameter from the getters with fresh copies of items and schema.
 * getAdditionalContextProperties supplies the keys that identify this parameter, and getExtensions
 * exposes the extension map to the SwaggerParameter interface.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;

import gw.api.rest.swagger.SwaggerParameter;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwaggerParameterImpl extends SwaggerTypeFields implements SwaggerParameter
{
  private final String _$ref;
  private final String _name;
  private final ParameterLocation _in;
  private final String _description;
  private final Boolean _required;
  private final SwaggerSchema _schema;
  private final Map<String, Object> _xGwExtensions;

  public SwaggerParameterImpl( JsonParseObjectLocation location,
                               String type, String format, Boolean allowEmptyValue,
                               SwaggerItemsImpl items, CollectionFormat collectionFormat, Object aDefault,
                               BigDecimal maximum, Boolean exclusiveMaximum, BigDecimal minimum, Boolean exclusiveMinimum, Integer maxLength, Integer minLength,
                               String pattern, Integer maxItems, Integer minItems, Boolean uniqueItems, List<Object> aEnum,
                               BigDecimal multipleOf, String xGwType, Boolean xGwExportEnumeration,
                               String $ref, String name, ParameterLocation in, String description, Boolean required,
                               SwaggerSchema schema, Map<String, Object> xGwExtensions )
  {
    super( location, type, format, allowEmptyValue, items, collectionFormat, aDefault, maximum, exclusiveMaximum, minimum, exclusiveMinimum,
           maxLength, minLength, pattern, maxItems, minItems, uniqueItems, aEnum, multipleOf, xGwType, xGwExportEnumeration );
    _$ref = $ref;
    _name = name;
    _in = in;
    _description = description;
    _required = required;
    // The schema is attached with this parameter as its parent; items are handed to
    // SwaggerTypeFields instead.
    _schema = maybeSetParent( schema );
    _xGwExtensions = deepCopyAllowNulls( xGwExtensions );
  }

  public String get$ref()
  {
    return _$ref;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  @Override
  public ParameterLocation getIn()
  {
    return _in;
  }

  public String getDescription()
  {
    return _description;
  }

  public Boolean getRequired()
  {
    return _required;
  }

  public SwaggerSchema getSchema()
  {
    return _schema;
  }

  /**
   * Only items and schema get new instances, because they are nested model objects with this
   * parameter as their parent. The enum list, the default value and the extensions are passed as
   * they are, and the constructor handles the extensions.
   */
  public SwaggerParameterImpl copy()
  {
    return new SwaggerParameterImpl( _location,
                                     getType(), getFormat(), getAllowEmptyValue(),
                                     getItems() == null ? null : getItems().copy(), getCollectionFormat(), getDefault(),
                                     getMaximum(), getExclusiveMaximum(), getMinimum(), getExclusiveMinimum(), getMaxLength(), getMinLength(),
                                     getPattern(), getMaxItems(), getMinItems(), getUniqueItems(), getEnum(),
                                     getMultipleOf(), getXGwType(), getXGwExportEnumeration(),
                                     get$ref(), getName(), getIn(), getDescription(), getRequired(),
                                     getSchema() == null ? null : getSchema().copy(), _xGwExtensions );
  }

  @Override
  protected String getContainerName()
  {
    return "parameters";
  }

  /**
   * Name takes priority over $ref. A parameter named "id" with a location gives an ordered map
   * with name=id followed by in from in.toString(), and LinkedHashMap keeps name before in. A
   * reference-only parameter yields a single $ref entry. With neither set, the result is null.
   */
  @Override
  protected Map<String, String> getAdditionalContextProperties()
  {
    if( _name != null )
    {
      Map<String, String> values = new LinkedHashMap<>();
      values.put( "name", _name );
      if( _in != null )
      {
        values.put( "in", _in.toString() );
      }
      return values;
    }
    else if( _$ref != null )
    {
      return Collections.singletonMap( "$ref", _$ref );
    }
    else
    {
      return null;
    }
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
