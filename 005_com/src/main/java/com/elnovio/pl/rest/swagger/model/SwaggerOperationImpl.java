/*
 * Models one HTTP operation inside a path item and implements the SwaggerOperation interface over
 * it. Lists and maps of nested model objects (parameters, responses, security) and single nested
 * objects (external docs, serialization options) are attached with this operation as their parent.
 * The operation is itself a child of its SwaggerPathItem, so getMethod and getPath read the
 * context of this object and of its parent. copy rebuilds the operation with fresh copies of the
 * nested objects, and getExtensions turns a missing extension map into an empty one.
 */
package com.elnovio.pl.rest.swagger.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.json.base.JsonParseObjectLocation;

import gw.api.rest.swagger.SwaggerOperation;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SwaggerOperationImpl extends BaseSwaggerObject implements SwaggerOperation
{
  private final List<String> _tags;
  private final String _summary;
  private final String _description;
  private final SwaggerExternalDocumentation _externalDocs;
  private final String _operationId;
  private final List<String> _consumes;
  private final List<String> _produces;
  private final List<SwaggerParameterImpl> _parameters;
  private final Map<String, SwaggerResponse> _responses;
  private final List<String> _schemes;
  private final Boolean _deprecated;
  private final List<SwaggerSecurityRequirement> _security;
  private final Boolean _xGwAuthenticated;
  private final List<String> _xGwPermissions;
  private final String _xGwRunlevel;
  private final String _xGwApihandler;
  private final SwaggerJsonSerializationOptions _xGwSerialization;
  private final Boolean _xGwReserveDBConnection;
  private final Map<String, Object> _xGwExtensions;

  public SwaggerOperationImpl( JsonParseObjectLocation location, List<String> tags, String summary, String description, SwaggerExternalDocumentation externalDocs, String operationId,
                               List<String> consumes, List<String> produces, List<SwaggerParameterImpl> parameters, Map<String, SwaggerResponse> responses, List<String> schemes,
                               Boolean deprecated, List<SwaggerSecurityRequirement> security, Boolean xGwAuthenticated, Boolean xGwReserveDbConnection, List<String> xGwPermissions, String xGwRunlevel, String xGwApihandler, SwaggerJsonSerializationOptions xGwSerialization, Map<String, Object> xGwExtensions )
  {
    super( location );
    _tags = copy( tags );
    _summary = summary;
    _description = description;
    _externalDocs = maybeSetParent( externalDocs );
    _operationId = operationId;
    _consumes = copy( consumes );
    _produces = copy( produces );
    _parameters = copyAndSetParent( parameters );
    _responses = copyAndSetParent( responses );
    _schemes = copy( schemes );
    _deprecated = deprecated;
    _security = copyAndSetParent( security );
    _xGwAuthenticated = xGwAuthenticated;
    _xGwPermissions = copy( xGwPermissions );
    _xGwRunlevel = xGwRunlevel;
    _xGwApihandler = xGwApihandler;
    _xGwSerialization = maybeSetParent( xGwSerialization );
    _xGwReserveDBConnection = xGwReserveDbConnection;
    // Extension values are untyped Objects, so they go through deepCopyAllowNulls rather than the
    // copy used for the string lists.
    _xGwExtensions = deepCopyAllowNulls( xGwExtensions );
  }

  /**
   * Builds a separate operation. Nested objects that take a parent link (external docs,
   * parameters, responses, security, serialization) get new instances from their own copy methods,
   * so the new operation can become their parent. Strings, flags, string lists and extensions are
   * passed along, and the constructor runs them through copy again. Guava's Lists.transform and
   * Maps.transformValues give views that call copy on each element as it is read.
   */
  public SwaggerOperationImpl copy()
  {
    return new SwaggerOperationImpl( _location, _tags, _summary, _description,
                                     _externalDocs == null ? null : _externalDocs.copy(),
                                     _operationId, _consumes, _produces,
                                     _parameters == null ? null : Lists.transform( _parameters, p -> p.copy() ),
                                     _responses == null ? null : Maps.transformValues( _responses, r -> r.copy() ),
                                     _schemes, _deprecated,
                                     _security == null ? null : Lists.transform( _security, r -> r.copy() ),
                                     _xGwAuthenticated, _xGwReserveDBConnection, _xGwPermissions, _xGwRunlevel, _xGwApihandler,
                                     _xGwSerialization == null ? null : _xGwSerialization.copy(),
                                     _xGwExtensions );
  }

  /**
   * Prefers the explicit operationId. Otherwise it builds a label from the method and path: a
   * context of "get" under a parent whose context is "/pets" gives "GET /pets". This fallback
   * relies on getParent() returning the owning path item.
   */
  public String getOperationName()
  {
    if( _operationId != null )
    {
      return _operationId;
    }
    else
    {
      return getContext().toUpperCase() + " " + getParent().getContext();
    }
  }

  public List<String> getTags()
  {
    return _tags;
  }

  public String getSummary()
  {
    return _summary;
  }

  public String getDescription()
  {
    return _description;
  }

  public SwaggerExternalDocumentation getExternalDocs()
  {
    return _externalDocs;
  }

  @Override
  public String getOperationId()
  {
    return _operationId;
  }

  public List<String> getConsumes()
  {
    return _consumes;
  }

  public List<String> getProduces()
  {
    return _produces;
  }

  public List<SwaggerParameterImpl> getParameters()
  {
    return _parameters;
  }

  public Map<String, SwaggerResponse> getResponses()
  {
    return _responses;
  }

  public List<String> getSchemes()
  {
    return _schemes;
  }

  public Boolean getDeprecated()
  {
    return _deprecated;
  }

  public List<SwaggerSecurityRequirement> getSecurity()
  {
    return _security;
  }

  public Boolean getXGwAuthenticated()
  {
    return _xGwAuthenticated;
  }

  public List<String> getXGwPermissions()
  {
    return _xGwPermissions;
  }

  public String getXGwRunlevel()
  {
    return _xGwRunlevel;
  }

  public String getXGwApihandler()
  {
    return _xGwApihandler;
  }

  public SwaggerJsonSerializationOptions getXGwSerialization()
  {
    return _xGwSerialization;
  }

  public Boolean getXGwReserveDbConnection() {
    return _xGwReserveDBConnection;
  }

  public Map<String, Object> getXGwExtensions()
  {
    return _xGwExtensions;
  }

  /**
   * Interface callers get an empty map rather than null when no extensions are stored;
   * getXGwExtensions still returns the raw field, which can be null.
   */
  @Override
  public Map<String, Object> getExtensions()
  {
    return _xGwExtensions == null ? Collections.emptyMap() : _xGwExtensions;
  }

  /**
   * A context of "get" yields "GET".
   */
  @Override
  public String getMethod()
  {
    return getContext().toUpperCase();
  }

  /**
   * The path is read from the parent path item's context rather than being stored on this object.
   */
  @Override
  public String getPath()
  {
    return getParent().getContext();
  }
}
