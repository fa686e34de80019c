/*
 * Turns a Swagger 2.0 style YAML document into a SwaggerDocument model and records problems in a
 * shared JsonValidationResult instead of throwing. Each static parse call builds a new parser and
 * hands off to the inherited parseImpl. This class supplies that method's YAML reading hooks, its
 * root spec, a property substitution pass over the CORS policies, and parseDocument. parseDocument
 * first stores root-level defaults in _rootDefaults and then walks the tree. Operations read those
 * defaults while they are parsed, so the defaults must be stored before any path is parsed. Each
 * check adds an issue located through the inherited line-number map, and parsing then carries on.
 */
package com.elnovio.pl.rest.swagger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Streams;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.YamlFilePropertySubstitutor;
import com.elnovio.pl.json.base.JsonDocumentParser;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonPath;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.rest.swagger.model.SwaggerContact;
import com.elnovio.pl.rest.swagger.model.SwaggerCorsPolicy;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerExternalDocumentation;
import com.elnovio.pl.rest.swagger.model.SwaggerHeader;
import com.elnovio.pl.rest.swagger.model.SwaggerInfo;
import com.elnovio.pl.rest.swagger.model.SwaggerItemsImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerLicense;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterSet;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;
import com.elnovio.pl.rest.swagger.model.SwaggerResponseSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchemaItems;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityRequirement;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityScheme;
import com.elnovio.pl.rest.swagger.model.SwaggerTag;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;
import com.elnovio.pl.rest.swagger.spec.SwaggerSchemaSpec;
import com.elnovio.pl.system.server.ServerModeImpl;
import com.elnovio.pl.yaml.YamlUtils;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.rest.swagger.SwaggerParameter;
import gw.util.Pair;
import gw.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * Parser instances are single-use: _rootDefaults is filled by parseDocument and read by the
 * operation parsing that follows within the same call.
 */
public class SwaggerSchemaParser extends JsonDocumentParser<SwaggerDocument>
{
  /**
   * Passed into the SwaggerDocument built by parseDocument, and also used to build the synthetic
   * file name for string and stream input.
   */
  private String _fullyQualifiedName;
  /**
   * Root-level values keyed by their YAML property name, read back with casts in parseOperation; a
   * key maps to null when the root omits that property.
   */
  private Map<String, Object> _rootDefaults;

  /**
   * Line numbers are kept unless the server runs in production mode.
   */
  public static SwaggerDocument parse( File f, String fullyQualifiedName, JsonValidationResult validationResult ) throws IOException
  {
    return new SwaggerSchemaParser( validationResult, !ServerModeImpl.getInstance().isProduction(), fullyQualifiedName ).parseImpl( fullyQualifiedName, f, null );
  }

  /**
   * The caller chooses whether to keep line numbers; the name fullyQualifiedName + ".swagger.yaml"
   * is passed as the file name for the parsed source.
   */
  public static SwaggerDocument parse( String yaml, String fullyQualifiedName, JsonValidationResult validationResult, boolean preserveLineNumbers ) throws IOException
  {
    return new SwaggerSchemaParser( validationResult, preserveLineNumbers, fullyQualifiedName ).parseImpl( fullyQualifiedName, yaml, fullyQualifiedName + ".swagger.yaml" );
  }

  public static SwaggerDocument parse( InputStream is, String fullyQualifiedName, JsonValidationResult validationResult ) throws IOException
  {
    // Streams get the same synthetic file name as strings, and line numbers follow the server mode
    // as for files.
    return new SwaggerSchemaParser( validationResult, !ServerModeImpl.getInstance().isProduction(), fullyQualifiedName ).parseImpl( fullyQualifiedName, is, fullyQualifiedName + ".swagger.yaml" );
  }

  private SwaggerSchemaParser( JsonValidationResult validationResult, boolean preserveLineNumbers, String fullyQualifiedName )
  {
    // The base class receives the shared result object, so issues from every parse step land in
    // the caller's JsonValidationResult.
    super( validationResult, preserveLineNumbers );
    _fullyQualifiedName = fullyQualifiedName;
    _rootDefaults = new HashMap<>();
  }

  @Override
  protected JsonObjectSpec getRootSpec()
  {
    // Supplies the spec for the document root.
    return SwaggerSchemaSpec.SCHEMA_ROOT_SPEC;
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseFile( File f ) throws IOException
  {
    // The three parse hooks all read YAML and return the tree paired with a map from JSON paths to
    // source locations, which the validators use to place issues.
    return YamlUtils.parseConfigWithLineNumbers( f );
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseString( String source, String fileName ) throws IOException
  {
    return YamlUtils.parseConfigWithLineNumbers( source, fileName );
  }

  @Override
  protected Pair<JsonNodeWrapper, JsonLineNumberMap> parseInputStream( InputStream source, String fileName ) throws IOException
  {
    return YamlUtils.parseConfigWithLineNumbers( source, fileName );
  }

  /**
   * Only the x-gw-cors-policies section gets property substitution; every other section is left as
   * written.
   */
  @Override
  protected void substituteExternalProperties( JsonNode rootDocument )
  {
    // Substitute property values in the cors policy YAML
    JsonNode corsPolicies = rootDocument.get( "x-gw-cors-policies" );
    if( corsPolicies != null )
    {
      // forEach on a JsonNode visits the values of an object, or the elements of an array, so each
      // named policy is processed.
      corsPolicies.forEach( this::substituteCorsPolicyValues );
    }
  }

  private void substituteCorsPolicyValues( JsonNode corsPolicy )
  {
    // Non-object entries are skipped here and left for schema validation to report.
    if( !corsPolicy.isObject() )
    {
      return;
    }

    // Only textual field values are candidates; numbers and booleans already have their final
    // type.
    Streams.stream( corsPolicy.fieldNames() )
      .forEach( f ->
      {
        JsonNode value = corsPolicy.get( f );
        if( value.isTextual() )
        {
          // The cast holds because isObject was checked above.
          maybeSubstituteField( (ObjectNode) corsPolicy, f, value );
        }
      } );
  }

  private void maybeSubstituteField( ObjectNode corsPolicy, String fieldName, JsonNode fieldValue )
  {
    String textValue = fieldValue.textValue();
    // Only text containing "$" goes through the substitutor; other text stays unchanged.
    if( textValue.contains( "$" ) )
    {
      InputStream fieldValueInputStream = StreamUtil.getStringInputStream( textValue );
      InputStream inputStream = ExternalPropertySubstitutorImpl.getInstance()
        .substitute( fieldValueInputStream, YamlFilePropertySubstitutor.SWAGGER_PROPERTY_SUBSTITUTOR );
      try
      {
        // The substituted text is retyped so that later boolean and integer reads work. "null"
        // becomes a JSON null and "true" or "false" becomes a boolean. Text that parses as an int
        // becomes a number, and anything else stays text. For example, a value resolving to "600"
        // becomes the number 600, while "600.5" or a number past the int range stays text.
        String subbedValue = StreamUtil.getContent( StreamUtil.getInputStreamReader( inputStream ) );
        if( "null".equals( subbedValue ) )
        {
          corsPolicy.set( fieldName, corsPolicy.nullNode() );
        }
        else if( "true".equals( subbedValue ) || "false".equals( subbedValue ) )
        {
          corsPolicy.set( fieldName, corsPolicy.booleanNode( Boolean.valueOf( subbedValue ) ) );
        }
        else
        {
          try
          {
            int intValue = Integer.parseInt( subbedValue );
            corsPolicy.set( fieldName, corsPolicy.numberNode( intValue ) );
          }
          catch( NumberFormatException e )
          {
            corsPolicy.set( fieldName, corsPolicy.textNode( subbedValue ) );
          }
        }
      }
      catch( IOException e )
      {
        // Wrapped because this runs inside a forEach lambda that cannot throw checked exceptions.
        throw new UncheckedIOException( e );
      }
    }
  }

  @Override
  protected SwaggerDocument parseDocument( JsonNodeWrapper document )
  {
    // These root defaults must be stored before paths are parsed, because parseOperation falls
    // back to them.
    _rootDefaults.put( "consumes", document.nullableStringArrayProperty( "consumes" ) );
    _rootDefaults.put( "produces", document.nullableStringArrayProperty( "produces" ) );
    _rootDefaults.put( "x-gw-permissions", document.nullableStringArrayProperty( "x-gw-permissions" ) );
    _rootDefaults.put( "x-gw-runlevel", document.stringProperty( "x-gw-runlevel" ) );
    // Parsed once here; each operation that lacks its own serialization block gets a copy() of
    // this object.
    _rootDefaults.put( "x-gw-serialization", parseObject( document.objectProperty( "x-gw-serialization" ), this::parseSwaggerJsonSerializationOptions ) );

    // Top-level parameters and responses are parsed with isSharedDefinition true, so a $ref there
    // is reported; path and operation level ones pass false.
    SwaggerDocument documentObject = new SwaggerDocument(
      createLocation( document ),
      _fullyQualifiedName,
      document.stringProperty( "swagger" ),
      parseObject( document.objectProperty( "info" ), this::parseInfo ),
      document.stringProperty( "host" ),
      document.stringProperty( "basePath" ),
      document.nullableStringArrayProperty( "schemes" ),
      parseObjectMap( document.objectProperty( "paths" ), this::parsePathItem ),
      parseObjectMap( document.objectProperty( "parameters" ), parameter -> parseParameter( parameter, true ) ),
      parseObjectMap( document.objectProperty( "responses" ), response -> parseResponse( response, true ) ),
      parseObjectMap( document.objectProperty( "securityDefinitions" ), this::parseSecurityScheme ),
      parseObjectList( document.nullableObjectArrayProperty( "security" ), this::parseSecurityRequirement ),
      parseObjectList( document.nullableObjectArrayProperty( "tags" ), this::parseTag ),
      parseObject( document.objectProperty( "externalDocs" ), this::parseExternalDocs ),
      document.stringArrayProperty( "x-gw-suppress-warnings" ),
      document.nullableStringArrayProperty( "x-gw-combine" ),
      document.nullableStringMapProperty( "x-gw-schema-import" ),
      document.nullableStringArrayProperty( "x-gw-apihandlers" ),
      parseObjectMap( document.objectProperty( "x-gw-parameter-sets" ), this::parseParameterSet ),
      document.stringProperty( "x-gw-cors-policy" ),
      parseObjectMap( document.objectProperty( "x-gw-cors-policies" ), this::parseCorsPolicy )
    );

    // Runs after the whole document is built, so path key errors are reported in addition to any
    // raised while parsing the path items.
    validatePathKeys( documentObject.getPaths() );

    return documentObject;
  }

  /**
   * Each key under paths must begin with "/": "/users" passes, while "users" adds an Error located
   * at paths.users. The path item is still kept in the model.
   */
  private void validatePathKeys( Map<String, SwaggerPathItem> paths )
  {
    if( paths != null )
    {
      paths.keySet().forEach( key ->
                              {
                                if( !key.startsWith( "/" ) )
                                {
                                  JsonPath tagPath = JsonPath.DOCUMENT_ROOT.child( "paths" ).child( key );
                                  _validationResult.addIssue( _lineNumberMap.getLocation( tagPath ), JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.PathMustStartWithSlash" );
                                }
                              } );
    }
  }

  /**
   * Each flag is read as given; no default is applied here.
   */
  private SwaggerJsonSerializationOptions parseSwaggerJsonSerializationOptions( JsonNodeWrapper serializationOptions )
  {
    return new SwaggerJsonSerializationOptions(
      createLocation( serializationOptions ),
      serializationOptions.booleanProperty( "includeEmptyArrays" ),
      serializationOptions.booleanProperty( "includeNullProperties" ),
      serializationOptions.booleanProperty( "includeNullItems" )
    );
  }

  /**
   * The contact and license sub-objects go through their own parsers, each with its own source
   * location.
   */
  private SwaggerInfo parseInfo( JsonNodeWrapper info )
  {
    return new SwaggerInfo(
      createLocation( info ),
      info.stringProperty( "title" ),
      info.stringProperty( "description" ),
      info.stringProperty( "termsOfService" ),
      parseObject( info.objectProperty( "contact" ), this::parseContact ),
      parseObject( info.objectProperty( "license" ), this::parseLicense ),
      info.stringProperty( "version" )
    );
  }

  private SwaggerContact parseContact( JsonNodeWrapper contact )
  {
    return new SwaggerContact(
      createLocation( contact ),
      contact.stringProperty( "name" ),
      contact.stringProperty( "url" ),
      contact.stringProperty( "email" )
    );
  }

  private SwaggerLicense parseLicense( JsonNodeWrapper license )
  {
    return new SwaggerLicense(
      createLocation( license ),
      license.stringProperty( "name" ),
      license.stringProperty( "url" )
    );
  }

  /**
   * A tag's externalDocs shares parseExternalDocs with the root and operations.
   */
  private SwaggerTag parseTag( JsonNodeWrapper tag )
  {
    return new SwaggerTag(
      createLocation( tag ),
      tag.stringProperty( "name" ),
      tag.stringProperty( "description" ),
      parseObject( tag.objectProperty( "externalDocs" ), this::parseExternalDocs )
    );
  }

  /**
   * Only the seven verbs checked below are read as operations; other keys of the path item are not
   * looked at here, apart from $ref, parameters and x-gw-cors-policy.
   */
  private SwaggerPathItem parsePathItem( JsonNodeWrapper pathItem )
  {
    // Keyed by the lowercase verb, and holds only verbs present in the YAML.
    Map<String, SwaggerOperationImpl> operationMap = new HashMap<>();
    // The path item's own JSON path is extended with each verb so operation errors point at the
    // right node.
    JsonPath pathItemPath = pathItem.getNodePath();

    parseOperation( operationMap, pathItem, "get", pathItemPath );
    parseOperation( operationMap, pathItem, "put", pathItemPath );
    parseOperation( operationMap, pathItem, "post", pathItemPath );
    parseOperation( operationMap, pathItem, "delete", pathItemPath );
    parseOperation( operationMap, pathItem, "options", pathItemPath );
    parseOperation( operationMap, pathItem, "head", pathItemPath );
    parseOperation( operationMap, pathItem, "patch", pathItemPath );

    return new SwaggerPathItem(
      createLocation( pathItem ),
      pathItem.stringProperty( "$ref" ),
      operationMap,
      parseObjectList( pathItem.nullableObjectArrayProperty( "parameters" ), parameter -> parseParameter( parameter, false ) ),
      pathItem.stringProperty( "x-gw-cors-policy" )
    );
  }

  private void parseOperation( Map<String, SwaggerOperationImpl> operationMap, JsonNodeWrapper pathItem, String verb, JsonPath pathItemPath )
  {
    JsonNodeWrapper operationNode = pathItem.objectProperty( verb );
    if( operationNode != null )
    {
      // The JSON path of the operation is passed along so validation issues can be placed at
      // paths.<key>.<verb>.
      operationMap.put( verb, parseOperation( operationNode, pathItemPath.child( verb ), verb ) );
    }
  }

  /**
   * Builds the operation from its own fields and falls back to the stored root defaults for
   * consumes, produces, x-gw-permissions, x-gw-runlevel and x-gw-serialization. It then checks the
   * verb rules and each response code.
   */
  private SwaggerOperationImpl parseOperation( JsonNodeWrapper operation, JsonPath operationPath, String verb )
  {
    SwaggerOperationImpl operationObject = new SwaggerOperationImpl(
      createLocation( operation ),
      operation.nullableStringArrayProperty( "tags" ),
      operation.stringProperty( "summary" ),
      operation.stringProperty( "description" ),
      parseObject( operation.objectProperty( "externalDocs" ), this::parseExternalDocs ),
      operation.stringProperty( "operationId" ),
      defaultIfNull( operation.nullableStringArrayProperty( "consumes" ), verb.equalsIgnoreCase( "get" ) ? null : (List<String>) _rootDefaults.get( "consumes" ) ),
      defaultIfNull( operation.nullableStringArrayProperty( "produces" ), (List<String>) _rootDefaults.get( "produces" ) ),
      parseObjectList( operation.nullableObjectArrayProperty( "parameters" ), parameter -> parseParameter( parameter, false ) ),
      parseObjectMap( operation.objectProperty( "responses" ), response -> parseResponse( response, false ) ),
      operation.nullableStringArrayProperty( "schemes" ),
      operation.booleanProperty( "deprecated" ),
      parseObjectList( operation.nullableObjectArrayProperty( "security" ), this::parseSecurityRequirement ),
      operation.booleanProperty( "x-gw-authenticated" ),
      operation.booleanProperty( "x-gw-reserve-db-connection" ),
      defaultIfNull( operation.nullableStringArrayProperty( "x-gw-permissions" ), (List<String>) _rootDefaults.get( "x-gw-permissions" ) ),
      defaultIfNull( operation.stringProperty( "x-gw-runlevel" ), (String) _rootDefaults.get( "x-gw-runlevel" ) ),
      operation.stringProperty( "x-gw-apihandler" ),
      defaultIfNull( parseObject( operation.objectProperty( "x-gw-serialization" ), this::parseSwaggerJsonSerializationOptions ), _rootDefaults.get( "x-gw-serialization" ) == null ? null : ((SwaggerJsonSerializationOptions) _rootDefaults.get( "x-gw-serialization" )).copy() ),
      parseExtensions( operation.objectProperty( "x-gw-extensions" ) ),
      operation.nullableStringArrayProperty( "x-gw-parameter-sets" )
    );

    validateOperation( operationObject, operationPath, verb );

    // getResponses can be null when the operation has no responses block, hence the guard.
    if( operationObject.getResponses() != null )
    {
      operationObject.getResponses().keySet().forEach( key -> validateResponseKey( key, operationPath ) );
    }

    return operationObject;
  }

  /**
   * A GET that lists a non-empty consumes of its own gets an Error at the operation's path. An
   * explicit empty list passes.
   */
  private void validateOperation( SwaggerOperationImpl operation, JsonPath operationPath, String verb )
  {
    if( "get".equals( verb ) )
    {
      if( operation.getConsumes() != null && !operation.getConsumes().isEmpty() )
      {
        _validationResult.addIssue( _lineNumberMap.getLocation( operationPath ), JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.OperationShouldNotSpecifyConsumes",
          SchemaContextNamer.contextName( operation, "consumes" )
        );
      }
    }
  }

  /**
   * Falls back only on null. An explicit empty array in the YAML is not null, so it overrides the
   * root default with an empty list.
   */
  @Nullable
  private <T> T defaultIfNull( T jsonValue, T defaultJsonValue )
  {
    if( jsonValue != null )
    {
      return jsonValue;
    }
    else
    {
      return defaultJsonValue;
    }
  }

  /**
   * Accepts "default" or an integer from 100 to 599. "200" passes. "2XX" fails to parse, becomes
   * -1 and is reported, and "600" is reported as out of range; the message carries the raw key.
   */
  private void validateResponseKey( String key, JsonPath operationPath )
  {
    if( "default".equals( key ) )
    {
      return;
    }

    int responseCode;
    try
    {
      responseCode = Integer.parseInt( key );
    }
    catch( NumberFormatException e )
    {
      // An unparsable key becomes -1 so the range test below reports it through the same path.
      responseCode = -1;
    }

    if( responseCode < 100 || responseCode > 599 )
    {
      JsonPath responsePath = operationPath.child( "responses" ).child( key );

      _validationResult.addIssue( _lineNumberMap.getLocation( responsePath ), JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.BadResponseCode", key );
    }
  }

  /**
   * isSharedDefinition is true only for entries under the top-level parameters map.
   */
  private SwaggerParameterImpl parseParameter( JsonNodeWrapper parameter, boolean isSharedDefinition )
  {
    SwaggerParameterImpl parameterObject = new SwaggerParameterImpl(
      createLocation( parameter ),
      parameter.stringProperty( "type" ),
      parameter.stringProperty( "format" ),
      parameter.booleanProperty( "allowEmptyValue" ),
      parseObject( parameter.objectProperty( "items" ), this::parseItems ),
      translateEnum( SwaggerTypeFields.CollectionFormat.class, parameter.stringProperty( "collectionFormat" ) ),
      parseAny( parameter.property( "default" ) ),
      parameter.bigDecimalProperty( "maximum" ),
      parameter.booleanProperty( "exclusiveMaximum" ),
      parameter.bigDecimalProperty( "minimum" ),
      parameter.booleanProperty( "exclusiveMinimum" ),
      parameter.integerProperty( "maxLength" ),
      parameter.integerProperty( "minLength" ),
      parameter.stringProperty( "pattern" ),
      parameter.integerProperty( "maxItems" ),
      parameter.integerProperty( "minItems" ),
      parameter.booleanProperty( "uniqueItems" ),
      parseObjectList( parameter.nullableObjectArrayProperty( "enum" ), this::parseAny ),
      parameter.bigDecimalProperty( "multipleOf" ),
      parameter.stringProperty( "x-gw-type" ),
      parameter.booleanProperty( "x-gw-export-enumeration" ),
      parameter.stringProperty( "$ref" ),
      parameter.stringProperty( "name" ),
      translateEnum( SwaggerParameter.ParameterLocation.class, parameter.stringProperty( "in" ) ),
      parameter.stringProperty( "description" ),
      parameter.booleanProperty( "required" ),
      parseObject( parameter.objectProperty( "schema" ), this::parseSchema ),
      parameter.stringProperty( "x-gw-schema-ref" ),
      parseExtensions( parameter.objectProperty( "x-gw-extensions" ) )
    );

    // Validation runs on the built object, with the node's JSON path passed in to locate any
    // issue.
    validateParameter( parameterObject, isSharedDefinition, parameter.getNodePath() );

    return parameterObject;
  }

  /**
   * A parameter with a $ref is an Error only when it sits in the top-level parameters map; path,
   * operation and parameter-set entries may use $ref.
   */
  private void validateParameter( SwaggerParameterImpl parameter, boolean isSharedDefinition, JsonPath parameterPath )
  {
    if( parameter.get$ref() != null )
    {
      if( isSharedDefinition )
      {
        _validationResult.addIssue( _lineNumberMap.getLocation( parameterPath ), JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.TopLevelParametersCannotBeRefs" );
      }
    }
  }

  /**
   * The null arguments take the slots where parseParameter passes allowEmptyValue, nested items
   * and default, so items never carry those fields.
   */
  private SwaggerItemsImpl parseItems( JsonNodeWrapper items )
  {
    return new SwaggerItemsImpl(
      createLocation( items ),
      items.stringProperty( "type" ),
      items.stringProperty( "format" ),
      null,
      null,
      translateEnum( SwaggerTypeFields.CollectionFormat.class, items.stringProperty( "collectionFormat" ) ),
      null,
      items.bigDecimalProperty( "maximum" ),
      items.booleanProperty( "exclusiveMaximum" ),
      items.bigDecimalProperty( "minimum" ),
      items.booleanProperty( "exclusiveMinimum" ),
      items.integerProperty( "maxLength" ),
      items.integerProperty( "minLength" ),
      items.stringProperty( "pattern" ),
      items.integerProperty( "maxItems" ),
      items.integerProperty( "minItems" ),
      items.booleanProperty( "uniqueItems" ),
      parseObjectList( items.nullableObjectArrayProperty( "enum" ), this::parseAny ),
      items.bigDecimalProperty( "multipleOf" ),
      items.stringProperty( "x-gw-type" ),
      items.booleanProperty( "x-gw-export-enumeration" ),
      parseExtensions( items.objectProperty( "x-gw-extensions" ) )
    );
  }

  /**
   * Schema items only keep type, format, enum, the x-gw type fields and $ref.
   */
  private SwaggerSchemaItems parseSchemaItems( JsonNodeWrapper items )
  {
    return new SwaggerSchemaItems(
      createLocation( items ),
      items.stringProperty( "type" ),
      items.stringProperty( "format" ),
      parseObjectList( items.nullableObjectArrayProperty( "enum" ), this::parseAny ),
      items.stringProperty( "x-gw-type" ),
      items.booleanProperty( "x-gw-export-enumeration" ),
      items.stringProperty( "$ref" )
    );
  }

  /**
   * Top-level responses are shared definitions, so a $ref there is reported by validateResponse.
   */
  private SwaggerResponse parseResponse( JsonNodeWrapper response, boolean isSharedDefinition )
  {
    SwaggerResponse responseObject = new SwaggerResponse(
      createLocation( response ),
      response.stringProperty( "$ref" ),
      response.stringProperty( "description" ),
      parseObject( response.objectProperty( "schema" ), this::parseResponseSchema ),
      parseObjectMap( response.objectProperty( "headers" ), this::parseHeader )
    );

    validateResponse( responseObject, isSharedDefinition, response.getNodePath() );

    return responseObject;
  }

  /**
   * Mirrors validateParameter: a $ref is rejected only when the response is a shared top-level
   * definition.
   */
  private void validateResponse( SwaggerResponse response, boolean isSharedDefinition, JsonPath responsePath )
  {
    if( response.get$ref() != null && isSharedDefinition )
    {
      _validationResult.addIssue( _lineNumberMap.getLocation( responsePath ), JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.TopLevelResponsesCannotBeRefs" );
    }

  }

  /**
   * Parameter body schemas keep only $ref and type.
   */
  private SwaggerSchema parseSchema( JsonNodeWrapper schema )
  {
    return new SwaggerSchema(
      createLocation( schema ),
      schema.stringProperty( "$ref" ),
      schema.stringProperty( "type" )
    );
  }

  /**
   * Unlike a parameter schema, a response schema also keeps format, enum, the x-gw type fields and
   * items, parsed with parseSchemaItems.
   */
  private SwaggerResponseSchema parseResponseSchema( JsonNodeWrapper schema )
  {
    return new SwaggerResponseSchema(
      createLocation( schema ),
      schema.stringProperty( "$ref" ),
      schema.stringProperty( "type" ),
      schema.stringProperty( "format" ),
      parseObjectList( schema.nullableObjectArrayProperty( "enum" ), this::parseAny ),
      schema.stringProperty( "x-gw-type" ),
      schema.booleanProperty( "x-gw-export-enumeration" ),
      parseObject( schema.objectProperty( "items" ), this::parseSchemaItems )
    );
  }

  /**
   * Headers use parseItems for their items; the null argument takes the slot where parseParameter
   * passes allowEmptyValue.
   */
  private SwaggerHeader parseHeader( JsonNodeWrapper header )
  {
    return new SwaggerHeader(
      createLocation( header ),
      header.stringProperty( "type" ),
      header.stringProperty( "format" ),
      null,
      parseObject( header.objectProperty( "items" ), this::parseItems ),
      translateEnum( SwaggerTypeFields.CollectionFormat.class, header.stringProperty( "collectionFormat" ) ),
      parseAny( header.property( "default" ) ),
      header.bigDecimalProperty( "maximum" ),
      header.booleanProperty( "exclusiveMaximum" ),
      header.bigDecimalProperty( "minimum" ),
      header.booleanProperty( "exclusiveMinimum" ),
      header.integerProperty( "maxLength" ),
      header.integerProperty( "minLength" ),
      header.stringProperty( "pattern" ),
      header.integerProperty( "maxItems" ),
      header.integerProperty( "minItems" ),
      header.booleanProperty( "uniqueItems" ),
      parseObjectList( header.nullableObjectArrayProperty( "enum" ), this::parseAny ),
      header.bigDecimalProperty( "multipleOf" ),
      header.stringProperty( "x-gw-type" ),
      header.booleanProperty( "x-gw-export-enumeration" ),
      header.stringProperty( "description" )
    );
  }

  /**
   * Each field whose value is an array becomes an entry holding that array's text elements.
   * Non-array fields are dropped, and so are non-text elements. For example, {oauth: ["read", 5],
   * key: "x"} yields oauth mapped to ["read"] and no entry for key.
   */
  private SwaggerSecurityRequirement parseSecurityRequirement( JsonNodeWrapper securityRequirement )
  {
    Map<String, List<String>> requirements = new HashMap<>();
    securityRequirement.forEach( ( name, value ) ->
      {
        if( value.isArray() )
        {
          List<String> values = value.stream()
            .filter( JsonNodeWrapper::isTextual )
            .map( JsonNodeWrapper::textValue )
            .collect( Collectors.toList() );
          requirements.put( name, values );
        }
      }
    );

    return new SwaggerSecurityRequirement(
      createLocation( securityRequirement ),
      requirements
    );
  }

  /**
   * The type, in and flow strings are translated into their enum types by translateEnum.
   */
  private SwaggerSecurityScheme parseSecurityScheme( JsonNodeWrapper securityScheme )
  {
    return new SwaggerSecurityScheme(
      createLocation( securityScheme ),
      translateEnum( SwaggerSecurityScheme.SecuritySchemeType.class, securityScheme.stringProperty( "type" ) ),
      securityScheme.stringProperty( "description" ),
      securityScheme.stringProperty( "name" ),
      translateEnum( SwaggerSecurityScheme.ApiKeyLocation.class, securityScheme.stringProperty( "in" ) ),
      translateEnum( SwaggerSecurityScheme.OAuth2Flow.class, securityScheme.stringProperty( "flow" ) ),
      securityScheme.stringProperty( "authorizationUrl" ),
      securityScheme.stringProperty( "tokenUrl" ),
      securityScheme.nullableStringMapProperty( "scopes" )
    );
  }

  private SwaggerExternalDocumentation parseExternalDocs( JsonNodeWrapper externalDocs )
  {
    return new SwaggerExternalDocumentation(
      createLocation( externalDocs ),
      externalDocs.stringProperty( "description" ),
      externalDocs.stringProperty( "url" )
    );
  }

  /**
   * Returns null when x-gw-extensions is absent and an empty map when it is an empty object; each
   * value is converted by parseAny.
   */
  private Map<String, Object> parseExtensions( JsonNodeWrapper node )
  {
    if( node == null )
    {
      return null;
    }

    Map<String, Object> values = new HashMap<>();

    node.forEach( ( name, value ) -> values.put( name, parseAny( value ) ) );

    return values;
  }

  private SwaggerParameterSet parseParameterSet( JsonNodeWrapper parameterSet )
  {
    // The parameter set node is read as a list: elements that are not objects are skipped, and the
    // rest are parsed as non-shared parameters.
    List<SwaggerParameterImpl> parameters = parameterSet.stream()
      .filter( JsonNodeWrapper::isObject )
      .map( n -> parseParameter( n, false ) )
      .collect( Collectors.toList() );

    return new SwaggerParameterSet(
      createLocation( parameterSet ),
      parameters
    );
  }

  /**
   * The values read here come after substituteExternalProperties has run, so a substituted maxAge
   * of "600" is already the number 600 and can be read as an integer.
   */
  private SwaggerCorsPolicy parseCorsPolicy( JsonNodeWrapper corsPolicy )
  {
    return new SwaggerCorsPolicy(
      createLocation( corsPolicy ),
      corsPolicy.booleanProperty( "enabled" ),
      corsPolicy.stringProperty( "allowOrigins" ),
      corsPolicy.booleanProperty( "allowCredentials" ),
      corsPolicy.stringProperty( "allowHeaders" ),
      corsPolicy.stringProperty( "exposeHeaders" ),
      corsPolicy.integerProperty( "maxAge" ),
      corsPolicy.stringProperty( "allowMethods" )
    );
  }
}
