/*
 * Represents the root of a parsed Swagger document, combining the standard Swagger sections with
 * the x-gw extension fields. The constructor splits the fully qualified name into name and version
 * and passes each child object or collection through maybeSetParent, copyAndSetParent or copy. It
 * also computes the set of allowed warning categories once. getRoot returns this object itself,
 * which is how operations reach document-wide data such as the named parameter sets. Every field
 * is final and set only in the constructor.
 */
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.system.PLConfigParameters;

import java.util.EnumSet;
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
  private final List<String> _xGwSuppressWarnings;
  private final EnumSet<JsonBaseImpl.WarningCategory> _allowedWarnings;
  private final List<String> _xGwCombine;
  private final Map<String, String> _xGwImport;
  private final List<String> _xGwApihandlers;
  private final Map<String, SwaggerParameterSet> _xGwParameterSets;
  private final String _xGwCorsPolicy;
  private final Map<String, SwaggerCorsPolicy> _xGwCorsPolicies;

  public SwaggerDocument( JsonParseObjectLocation loc,
                          String fullyQualifiedName,
                          String swagger,
                          SwaggerInfo info,
                          String host,
                          String basePath,
                          List<String> schemes,
                          Map<String, SwaggerPathItem> paths,
                          Map<String, SwaggerParameterImpl> parameters,
                          Map<String, SwaggerResponse> responses,
                          Map<String, SwaggerSecurityScheme> securityDefinitions,
                          List<SwaggerSecurityRequirement> security,
                          List<SwaggerTag> tags,
                          SwaggerExternalDocumentation externalDocs,
                          List<String> xGwSuppressWarnings,
                          List<String> xGwCombine,
                          Map<String, String> xGwImport,
                          List<String> xGwApihandlers,
                          Map<String, SwaggerParameterSet> xGwParameterSets,
                          String xGwCorsPolicy,
                          Map<String, SwaggerCorsPolicy> xGwCorsPolicies )
  {
    super( loc );
    _fullyQualifiedName = fullyQualifiedName;

    // Element 0 is taken as the name and element 1 as the version, so the returned array must have
    // at least two entries or the next lines throw ArrayIndexOutOfBoundsException.
    String[] name_and_version = JsonFileUtil.getNameAndVersion( _fullyQualifiedName );
    _name = name_and_version[0];
    _version = name_and_version[1];
    _swagger = swagger;
    // Structured children (info, paths, parameters, responses, security, tags, external docs,
    // parameter sets, CORS policies) go through the parent-setting helpers, while plain string
    // lists and maps only go through copy.
    _info = maybeSetParent( info );
    _host = host;
    _basePath = basePath;
    _schemes = copy( schemes );
    _paths = copyAndSetParent( paths );
    _parameters = copyAndSetParent( parameters );
    _responses = copyAndSetParent( responses );
    _securityDefinitions = copyAndSetParent( securityDefinitions );
    _security = copyAndSetParent( security );
    _tags = copyAndSetParent( tags );
    _externalDocs = maybeSetParent( externalDocs );
    // The raw suppress list is stored as given for getXGwSuppressWarnings and is also the input
    // for _allowedWarnings on the next line.
    _xGwSuppressWarnings = xGwSuppressWarnings;
    // The OverrideRESTSchemaWarnings configuration parameter is combined with the document's own
    // list here, once. combinationWarningsAllowed and validationWarningsAllowed only test
    // membership in this precomputed set, so they reflect the configuration value as it was when
    // the document was built.
    _allowedWarnings = JsonBaseImpl.parseXGwSuppressWarnings( xGwSuppressWarnings, PLConfigParameters.OverrideRESTSchemaWarnings, null, null );
    _xGwCombine = copy( xGwCombine );
    _xGwImport = copy( xGwImport );
    _xGwApihandlers = copy( xGwApihandlers );
    _xGwParameterSets = copyAndSetParent( xGwParameterSets );
    // A single policy reference held as a String, kept apart from the String-keyed map of
    // SwaggerCorsPolicy objects on the next line.
    _xGwCorsPolicy = xGwCorsPolicy;
    _xGwCorsPolicies = copyAndSetParent( xGwCorsPolicies );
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
   * The document is its own root; SwaggerOperationImpl relies on getRoot() yielding this
   * SwaggerDocument when it reads getXGwParameterSets.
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

  public List<String> getXGwSuppressWarnings()
  {
    return _xGwSuppressWarnings;
  }

  public List<String> getXGwCombine()
  {
    return _xGwCombine;
  }

  /**
   * Both warning checks read the set built in the constructor. For example, if it holds only
   * COMBINATION, this returns true and validationWarningsAllowed returns false.
   */
  public boolean combinationWarningsAllowed()
  {
    return _allowedWarnings.contains( JsonBaseImpl.WarningCategory.COMBINATION );
  }

  public boolean validationWarningsAllowed()
  {
    return _allowedWarnings.contains( JsonBaseImpl.WarningCategory.VALIDATION );
  }

  public Map<String, String> getXGwImport()
  {
    return _xGwImport;
  }

  public List<String> getXGwApihandlers()
  {
    return _xGwApihandlers;
  }

  public Map<String, SwaggerParameterSet> getXGwParameterSets()
  {
    return _xGwParameterSets;
  }

  public String getXGwCorsPolicy()
  {
    return _xGwCorsPolicy;
  }

  public Map<String, SwaggerCorsPolicy> getXGwCorsPolicies()
  {
    return _xGwCorsPolicies;
  }
}
