/*
 * Models one operation under a Swagger path item, exposing both its own fields and values derived
 * from its position in the tree. Its HTTP method and path are not stored: getMethod and getPath
 * read the context of this object and of its parent. getAllOperationParameters merges the
 * operation's own parameters with named parameter sets fetched from the document root, using
 * getResolvedParameterKey to drop duplicates. copy builds a new instance whose nested objects are
 * copied through their own copy methods.
 */
package com.elnovio.pl.rest.swagger.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.rest.swagger.SwaggerReferenceResolver;

import gw.api.rest.swagger.SwaggerOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
  private final List<String> _xGwParameterSets;

  public SwaggerOperationImpl( JsonParseObjectLocation loc,
                               List<String> tags,
                               String summary,
                               String description,
                               SwaggerExternalDocumentation externalDocs,
                               String operationId,
                               List<String> consumes,
                               List<String> produces,
                               List<SwaggerParameterImpl> parameters,
                               Map<String, SwaggerResponse> responses,
                               List<String> schemes,
                               Boolean deprecated,
                               List<SwaggerSecurityRequirement> security,
                               Boolean xGwAuthenticated,
                               Boolean xGwReserveDBConnection,
                               List<String> xGwPermissions,
                               String xGwRunlevel,
                               String xGwApihandler,
                               SwaggerJsonSerializationOptions xGwSerialization,
                               Map<String, Object> xGwExtensions,
                               List<String> xGwParameterSets )
  {
    super( loc );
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
    _xGwReserveDBConnection = xGwReserveDBConnection;
    _xGwExtensions = deepCopyAllowNulls( xGwExtensions );
    _xGwParameterSets = copy( xGwParameterSets );
  }

  /**
   * Builds a new operation with the same location. Nested objects (external docs, parameters,
   * responses, security requirements, serialization options) are copied with their own copy
   * methods. Strings, string lists and extensions are passed as they are and go through the
   * constructor's copy and deepCopyAllowNulls again.
   */
  public SwaggerOperationImpl copy()
  {
    return new SwaggerOperationImpl( _location,
                                     _tags,
                                     _summary,
                                     _description,
                                     _externalDocs == null ? null : _externalDocs.copy(),
                                     _operationId,
                                     _consumes,
                                     _produces,
                                     _parameters == null ? null : Lists.transform( _parameters, SwaggerParameterImpl::copy ),
                                     _responses == null ? null : Maps.transformValues( _responses, SwaggerResponse::copy ),
                                     _schemes,
                                     _deprecated,
                                     _security == null ? null : Lists.transform( _security, SwaggerSecurityRequirement::copy ),
                                     _xGwAuthenticated,
                                     _xGwReserveDBConnection,
                                     _xGwPermissions,
                                     _xGwRunlevel,
                                     _xGwApihandler,
                                     _xGwSerialization == null ? null : _xGwSerialization.copy(),
                                     _xGwExtensions,
                                     _xGwParameterSets );
  }

  public String getOperationName()
  {
    // An explicit operationId always wins. Otherwise the name is built from tree context: context
    // "get" under a path item with context "/claims" gives "GET /claims".
    if( _operationId != null )
    {
      return _operationId;
    }
    else
    {
      // The operation's context is its HTTP method, and its parent (the path item) has the path as context
      return getContext().toUpperCase() + ' ' + getParent().getContext();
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

  public Boolean getXGwReserveDbConnection()
  {
    return _xGwReserveDBConnection;
  }

  public Map<String, Object> getXGwExtensions()
  {
    return _xGwExtensions;
  }

  @Override
  public Map<String, Object> getExtensions()
  {
    // Never returns null, so interface callers can iterate the result without a check;
    // getXGwExtensions still returns the raw, possibly null map.
    return _xGwExtensions == null
           ? Collections.emptyMap()
           : _xGwExtensions;
  }

  @Override
  public String getMethod()
  {
    // The operation's context is its HTTP method
    return getContext().toUpperCase();
  }

  @Override
  public String getPath()
  {
    // The path item holds the HTTP path
    return getParent().getContext();
  }

  public List<String> getXGwParameterSets()
  {
    return _xGwParameterSets;
  }

  /**
   * Merges parameters in a fixed order: the operation's own parameters first, then each named set
   * in listed order, keeping only the first parameter seen for each resolved key. For example, own
   * [id::path] plus a set holding [id::path, limit::query] yields [own id, limit]. Set names
   * missing from the document are skipped. With no sets the result is getParameters() itself,
   * possibly null; otherwise it is a new mutable list.
   */
  public List<SwaggerParameterImpl> getAllOperationParameters()
  {
    // if there are no parameter sets for this operation then just returns the operation.parameters which may be null
    if( _xGwParameterSets == null || _xGwParameterSets.isEmpty() )
    {
      return getParameters();
    }

    // operationParameters starts with this operation's own parameters
    final List<SwaggerParameterImpl> operationParameters = new ArrayList<>();
    // Null own parameters are treated as empty, so an operation can draw all its parameters from
    // sets.
    if( _parameters != null )
    {
      operationParameters.addAll( _parameters );
    }
    // Keys of the own parameters are collected before any set is read, so a set can never replace
    // a parameter declared directly on the operation.
    final Set<String> parameterKeys = operationParameters.stream().map( this::getResolvedParameterKey ).collect( Collectors.toSet() );

    // add the parameters of each named parameter set, skipping any whose key is already present
    for( String parameterSetName : _xGwParameterSets )
    {
      // Sets are looked up by name in the document root's map, so every operation naming the same
      // set receives the same parameter objects.
      final SwaggerParameterSet parameterSet = getRoot().getXGwParameterSets().get( parameterSetName );
      if( parameterSet == null )
      {
        continue;
      }

      for( SwaggerParameterImpl parameter : parameterSet.getParameters() )
      {
        // Set.add returns false for a key already seen. It both records the new key and blocks
        // duplicates across sets, so the earlier set in the list wins.
        if( parameterKeys.add( getResolvedParameterKey( parameter ) ) )
        {
          operationParameters.add( parameter );
        }
      }
    }
    return operationParameters;
  }

  /**
   * Produces the key used for duplicate detection. A $ref parameter is resolved first, so it
   * collides with an inline parameter of the same name and location. If the resolver yields null,
   * the raw $ref string becomes the key, which then only matches an identical $ref.
   */
  private String getResolvedParameterKey( final SwaggerParameterImpl parameter )
  {
    if( parameter.get$ref() != null )
    {
      final SwaggerParameterImpl parameterFromRef = SwaggerReferenceResolver.resolveParameterReference( parameter, null );
      return parameterFromRef == null
             ? parameter.get$ref()
             : parameterFromRef.getParameterKey();
    }
    else
    {
      return parameter.getParameterKey();
    }
  }
}
