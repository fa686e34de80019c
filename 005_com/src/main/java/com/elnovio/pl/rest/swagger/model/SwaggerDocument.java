/*
 * Holds the top of a parsed Swagger tree. The constructor takes every top-level section, splits
 * the fully qualified name into a name and a version, and passes nested model objects (info,
 * paths, parameters, responses, security, tags, external docs) to maybeSetParent or
 * copyAndSetParent so they hang under this object. Plain string lists and the string map go
 * through copy instead. Because getRoot here returns this, a descendant whose getRoot climbs
 * through its parents ends at this document. After construction the object only answers getters,
 * one per section, which return the stored fields as they are.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.util.JsonFileUtil;

import java.util.List;
import java.util.Map;

public class SwaggerDocument extends BaseSwaggerObject
{
  private final String _fullyQualifiedName;
  private final String _name;
  private final String _version;
  private final String _swagger;
  private final SwaggerInfo _info;
  private final String _host;
  private final String _basePath;
  private final List<String> _schemes;
  private final Map<String, SwaggerPathItem> _paths;
  private final Map<String, SwaggerParameterImpl> _parameters;
  private final Map<String, SwaggerResponse> _responses;
  private final Map<String, SwaggerSecurityScheme> _securityDefinitions;
  private final List<SwaggerSecurityRequirement> _security;
  private final List<SwaggerTag> _tags;
  private final SwaggerExternalDocumentation _externalDocs;
  private final List<String> _xGwCombine;
  private final Map<String, String> _xGwImport;
  private final List<String> _xGwApihandlers;

  public SwaggerDocument( JsonParseObjectLocation location,
                          String fullyQualifiedName,
                          String swagger,
                          SwaggerInfo info,
                          String host, String basePath, List<String> schemes, Map<String, SwaggerPathItem> paths, Map<String, SwaggerParameterImpl> parameters, Map<String, SwaggerResponse> responses, Map<String, SwaggerSecurityScheme> securityDefinitions, List<SwaggerSecurityRequirement> security, List<SwaggerTag> tags, SwaggerExternalDocumentation externalDocs,
                          List<String> xGwCombine,
                          Map<String, String> xGwImport,
                          List<String> xGwApihandlers )
  {
    super( location );
    _fullyQualifiedName = fullyQualifiedName;
    // getNameAndVersion must return at least two entries: index 0 becomes the name and index 1 the
    // version, so a shorter array would throw ArrayIndexOutOfBoundsException here.
    String[] strings = JsonFileUtil.getNameAndVersion( _fullyQualifiedName );
    _name = strings[0];
    _version = strings[1];
    _swagger = swagger;
    // Nested model objects go through maybeSetParent so that their getRoot can climb back to this
    // document; strings such as host and basePath are kept as given.
    _info = maybeSetParent( info );
    _host = host;
    _basePath = basePath;
    _schemes = copy(schemes);
    _paths = copyAndSetParent(paths);
    _parameters = copyAndSetParent(parameters);
    _responses = copyAndSetParent(responses);
    _securityDefinitions = copyAndSetParent(securityDefinitions);
    _security = copyAndSetParent(security);
    _tags = copyAndSetParent(tags);
    _externalDocs = maybeSetParent(externalDocs);
    _xGwCombine = copy(xGwCombine);
    _xGwImport = copy(xGwImport);
    _xGwApihandlers = copy(xGwApihandlers);
  }

  public String getName()
  {
    return _name;
  }

  public String getVersion()
  {
    return _version;
  }

  /**
   * Ends the climb started by BaseSwaggerObject.getRoot: a descendant whose parent chain leads
   * here stops at this document.
   */
  @Override
  public SwaggerDocument getRoot()
  {
    return this;
  }

  public String getFullyQualifiedName()
  {
    return _fullyQualifiedName;
  }

  public String getSwagger()
  {
    return _swagger;
  }

  public SwaggerInfo getInfo()
  {
    return _info;
  }

  public String getHost()
  {
    return _host;
  }

  public String getBasePath()
  {
    return _basePath;
  }

  public List<String> getSchemes()
  {
    return _schemes;
  }

  public Map<String, SwaggerPathItem> getPaths()
  {
    return _paths;
  }

  public Map<String, SwaggerParameterImpl> getParameters()
  {
    return _parameters;
  }

  public Map<String, SwaggerResponse> getResponses()
  {
    return _responses;
  }

  public Map<String, SwaggerSecurityScheme> getSecurityDefinitions()
  {
    return _securityDefinitions;
  }

  public List<SwaggerSecurityRequirement> getSecurity()
  {
    return _security;
  }

  public List<SwaggerTag> getTags()
  {
    return _tags;
  }

  public SwaggerExternalDocumentation getExternalDocs()
  {
    return _externalDocs;
  }

  public List<String> getXGwCombine()
  {
    return _xGwCombine;
  }

  public Map<String, String> getXGwImport()
  {
    return _xGwImport;
  }

  public List<String> getXGwApihandlers()
  {
    return _xGwApihandlers;
  }
}
