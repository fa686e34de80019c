/*
 * Models a Swagger parameter, adding its name, location, description, required flag, schema and
 * x-gw extensions on top of the type constraint fields handled by SwaggerTypeFields. A parameter
 * is identified either inline by name and location or by a $ref, and getParameterKey and
 * getAdditionalContextProperties both choose between these two identities. copy creates a new
 * instance with copied items and schema, used by SwaggerOperationImpl.copy. getContainerName
 * depends on the parent, so a parameter inside a parameter set reports no container.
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
  private final String _xGwSchemaRef;
  private final Map<String, Object> _xGwExtensions;

  public SwaggerParameterImpl( JsonParseObjectLocation location,
                               String type,
                               String format,
                               Boolean allowEmptyValue,
                               SwaggerItemsImpl items,
                               CollectionFormat collectionFormat,
                               Object defaultVal,
                               BigDecimal maximum,
                               Boolean exclusiveMaximum,
                               BigDecimal minimum,
                               Boolean exclusiveMinimum,
                               Integer maxLength,
                               Integer minLength,
                               String pattern,
                               Integer maxItems,
                               Integer minItems,
                               Boolean uniqueItems,
                               List<Object> enumValues,
                               BigDecimal multipleOf,
                               String xGwType,
                               Boolean xGwExportEnumeration,
                               String $ref,
                               String name,
                               ParameterLocation in,
                               String description,
                               Boolean required,
                               SwaggerSchema schema,
                               String xGwSchemaRef,
                               Map<String, Object> xGwExtensions )
  {
    super( location,
           type,
           format,
           allowEmptyValue,
           items,
           collectionFormat,
           defaultVal,
           maximum,
           exclusiveMaximum,
           minimum,
           exclusiveMinimum,
           maxLength,
           minLength,
           pattern,
           maxItems,
           minItems,
           uniqueItems,
           enumValues,
           multipleOf,
           xGwType,
           xGwExportEnumeration );
    _$ref = $ref;
    _name = name;
    _in = in;
    _description = description;
    _required = required;
    _schema = maybeSetParent( schema );
    _xGwSchemaRef = xGwSchemaRef;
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
  public SwaggerParameter.ParameterLocation getIn()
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

  public String getXGwSchemaRef()
  {
    return _xGwSchemaRef;
  }

  /**
   * Rebuilds the parameter from its getters. Items and schema are copied through their own copy
   * methods, scalar and enum values are passed as they are, and extensions go to the constructor,
   * which runs them through deepCopyAllowNulls.
   */
  public SwaggerParameterImpl copy()
  {
    return new SwaggerParameterImpl( _location,
                                     getType(),
                                     getFormat(),
                                     getAllowEmptyValue(),
                                     getItems() == null ? null : getItems().copy(),
                                     getCollectionFormat(),
                                     getDefault(),
                                     getMaximum(),
                                     getExclusiveMaximum(),
                                     getMinimum(),
                                     getExclusiveMinimum(),
                                     getMaxLength(),
                                     getMinLength(),
                                     getPattern(),
                                     getMaxItems(),
                                     getMinItems(),
                                     getUniqueItems(),
                                     getEnum(),
                                     getMultipleOf(),
                                     getXGwType(),
                                     getXGwExportEnumeration(),
                                     get$ref(),
                                     getName(),
                                     getIn(),
                                     getDescription(),
                                     getRequired(),
                                     getSchema() == null ? null : getSchema().copy(),
                                     getXGwSchemaRef(),
                                     _xGwExtensions );
  }

  @Override
  protected String getContainerName()
  {
    // Returns null when the parent is a SwaggerParameterSet, which has its own
    // "x-gw-parameter-sets" container name. Every other parent gets "parameters", and so does a
    // null parent, since instanceof is false for null.
    return getParent() instanceof SwaggerParameterSet
           ? null
           : "parameters";
  }

  /**
   * Picks the properties that identify this parameter in its context, and name wins over $ref. An
   * inline parameter named "id" gives an ordered map {name=id, in=...}, with "in" left out when
   * the location is null. A $ref-only parameter gives a single immutable $ref entry, and with
   * neither, null is returned.
   */
  @Override
  protected Map<String, String> getAdditionalContextProperties()
  {
    if( _name != null )
    {
      // LinkedHashMap keeps "name" ahead of "in", in insertion order.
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

  @Override
  public Map<String, Object> getExtensions()
  {
    // Swaps a null extension map for an empty one, so interface callers need no null check;
    // getXGwExtensions still exposes the raw value.
    return _xGwExtensions == null
           ? Collections.emptyMap()
           : _xGwExtensions;
  }

  /**
   * The $ref string alone is the key when present. Otherwise name and location are joined by "::",
   * so name "id" gives "id::" followed by the location's string form. String concatenation turns a
   * null name or location into "null" rather than throwing.
   */
  public String getParameterKey()
  {
    if( get$ref() != null )
    {
      return get$ref();
    }
    return getName() + "::" + getIn();
  }
}
