/*
 * Assembles a Swagger 2.0 document from scalar settings, nested builders and extension entries,
 * all held in the base class's property map. build and buildJsonSchema both render that map to a
 * Jackson tree, pretty-print it as YAML text and hand that text to a parser. build uses the plain
 * Swagger parser, while buildJsonSchema converts the name first and passes a schema loader.
 * generateYaml returns the text without parsing it. Each output call re-renders from the current
 * state, so the builder can be changed and built again.
 */
package com.elnovio.pl.rest.swagger.builder;

import com.elnovio.pl.json.builder.JsonSchemaDefinitionBuilder;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.rest.swagger.SwaggerJsonSchemaImpl;
import com.elnovio.pl.rest.swagger.SwaggerJsonSchemaParser;
import com.elnovio.pl.rest.swagger.SwaggerSchemaParser;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.yaml.YamlUtils;

import gw.api.json.JsonValidationResult;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * Creates a complete Swagger document object model including inline JSON
 * schema definitions.
 */
public class SwaggerDocumentBuilder extends BaseSwaggerObjectBuilder
{
  /**
   * This default is used when withFqn is never called, and it is the name passed to both parsers.
   */
  private String _fullyQualifiedName = "test-1.0";

  public SwaggerDocumentBuilder()
  {
    set( "swagger", "2.0" );
    // Creates the paths map up front, so the output always has a paths object, even an empty one,
    // and getPathItem has a map to read from.
    ensureMap( "paths" );
  }

  public SwaggerDocumentBuilder withFqn( String fqn )
  {
    _fullyQualifiedName = fqn;
    return this;
  }

  public SwaggerDocumentBuilder withHost( String host )
  {
    set( "host", host );
    return this;
  }

  public SwaggerDocumentBuilder withSchemes( String... schemes )
  {
    set( "schemes", Arrays.asList( schemes ) );
    return this;
  }

  public SwaggerDocumentBuilder withBasePath( String basePath )
  {
    set( "basePath", basePath );
    return this;
  }

  public SwaggerDocumentBuilder withInfo( SwaggerInfoBuilder infoBuilder )
  {
    set( "info", infoBuilder );
    return this;
  }

  public SwaggerDocumentBuilder withXGwSerialization( SwaggerJsonSerializationOptionsBuilder serializationOptionsBuilder )
  {
    set( "x-gw-serialization", serializationOptionsBuilder );
    return this;
  }

  public SwaggerDocumentBuilder withPathItem( String path, SwaggerPathItemBuilder pathItemBuilder )
  {
    // A second item for the same path replaces the first.
    ensureMap( "paths" ).put( path, pathItemBuilder );
    return this;
  }

  public SwaggerDocumentBuilder withXGwApihandler( String xGwApihandler )
  {
    // Appends one handler, whereas withXGwApihandlers replaces the whole list.
    ensureList( "x-gw-apihandlers" ).add( xGwApihandler );
    return this;
  }

  public SwaggerDocumentBuilder withXGwApihandlers( List<String> xGwApihandlers)
  {
    set( "x-gw-apihandlers", xGwApihandlers );
    return this;
  }

  public SwaggerDocumentBuilder withXGwRunlevel( String xGwRunlevel )
  {
    set( "x-gw-runlevel", xGwRunlevel );
    return this;
  }

  public SwaggerDocumentBuilder withConsumes( String consumes )
  {
    // Appends one media type for each call. SwaggerOperationBuilder.withConsumes, by contrast,
    // replaces its list.
    ensureList( "consumes" ).add( consumes );
    return this;
  }

  public SwaggerDocumentBuilder withProduces( String produces )
  {
    ensureList( "produces" ).add( produces );
    return this;
  }

  public SwaggerDocumentBuilder withXGwPermissions( String... permissions )
  {
    set( "x-gw-permissions", Arrays.asList( permissions ) );
    return this;
  }

  public SwaggerDocumentBuilder withParameter( String name, SwaggerParameterBuilder parameterBuilder )
  {
    ensureMap( "parameters" ).put( name, parameterBuilder );
    return this;
  }

  public SwaggerDocumentBuilder withXGwParameterSet( String name, SwaggerParameterBuilder... parameters )
  {
    // The parameter set is stored as a list of builders, so it renders as a JSON array of
    // parameter objects.
    ensureMap( "x-gw-parameter-sets" ).put( name, Arrays.asList( parameters ) );
    return this;
  }

  public SwaggerDocumentBuilder withResponse( String name, SwaggerResponseBuilder responseBuilder )
  {
    ensureMap( "responses" ).put( name, responseBuilder );
    return this;
  }

  public SwaggerDocumentBuilder withSchemaImport( String alias, String schema )
  {
    ensureMap( "x-gw-schema-import" ).put( alias, schema );
    return this;
  }

  public SwaggerDocumentBuilder withSchemaCombine( String combine )
  {
    ensureList( "x-gw-schema-combine" ).add( combine );
    return this;
  }

  public SwaggerDocumentBuilder withCombine( String combine )
  {
    ensureList( "x-gw-combine" ).add( combine );
    return this;
  }

  public SwaggerDocumentBuilder withTag( SwaggerTagBuilder tag )
  {
    ensureList( "tags" ).add( tag );
    return this;
  }

  public SwaggerDocumentBuilder withExternalDocs( SwaggerExternalDocumentationBuilder externalDocs )
  {
    set( "externalDocs", externalDocs );
    return this;
  }

  public SwaggerDocumentBuilder withSecurity( SwaggerSecurityRequirementBuilder securityRequirement )
  {
    ensureList( "security" ).add( securityRequirement );
    return this;
  }

  public SwaggerDocumentBuilder withSecurityDefinition( String name, SwaggerSecuritySchemeBuilder securityScheme )
  {
    ensureMap( "securityDefinitions" ).put( name, securityScheme );
    return this;
  }

  public SwaggerDocumentBuilder withDefinition( JsonSchemaDefinitionBuilder definition )
  {
    // Keyed by the definition's own name, so a later definition with the same name replaces the
    // earlier one.
    ensureMap( "definitions" ).put( definition.getName(), definition );
    return this;
  }

  public SwaggerDocumentBuilder withXGwCorsPolicy( String name )
  {
    set( "x-gw-cors-policy", name );
    return this;
  }

  /**
   * The one-argument overload sets the single x-gw-cors-policy value, while this overload adds a
   * named entry to the x-gw-cors-policies map.
   */
  public SwaggerDocumentBuilder withXGwCorsPolicy( String name, SwaggerCorsPolicyBuilder corsPolicy )
  {
    ensureMap( "x-gw-cors-policies" ).put( name, corsPolicy );
    return this;
  }

  public String getFullyQualifiedName()
  {
    return _fullyQualifiedName;
  }

  public SwaggerPathItemBuilder getPathItem( String path )
  {
    return this.<SwaggerPathItemBuilder>getMap( "paths" ).get( path );
  }

  public SwaggerDocument build()
  {
    JsonNodeWrapper rootNode = new JsonNodeWrapper( buildObjectNode() );
    String documentString = YamlUtils.prettyPrintConfig( rootNode );
    try
    {
      // A fresh validation result is created for each call and is not returned to the caller.
      // Parser IOExceptions are rethrown unchecked.
      return SwaggerSchemaParser.parse( documentString, _fullyQualifiedName, new JsonValidationResult(), true );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  public SwaggerJsonSchemaImpl buildJsonSchema( Function<String, JsonSchemaWithValidation> schemaLoader )
  {
    JsonNodeWrapper rootNode = new JsonNodeWrapper( buildObjectNode() );
    String documentString = YamlUtils.prettyPrintConfig( rootNode );
    try
    {
      // The converted name is used both as the schema name and to derive the file name handed to
      // the parser.
      String swaggerJsonFQN = JsonFileUtil.toSwaggerJsonFQN(_fullyQualifiedName);
      return (SwaggerJsonSchemaImpl) SwaggerJsonSchemaParser.parse(swaggerJsonFQN, documentString,
                                                                   JsonFileUtil.getFileNameWithPackageForSchema(swaggerJsonFQN),
                                                                   new JsonValidationResult(), true, schemaLoader);
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  public String generateYaml()
  {
    return YamlUtils.prettyPrintConfig( new JsonNodeWrapper( buildObjectNode() ) );
  }

  public String generateYamlWithLineNumbers() {
    String documentString = YamlUtils.prettyPrintConfig( new JsonNodeWrapper( buildObjectNode() ) );

    // Split the document into lines and add line numbers at the start of each line
    String[] lines = documentString.split("\n");
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < lines.length; i++) {
      // Pads numbers below 10 with a space, so "9 : " lines up with "10: " for the first 99 lines.
      sb.append(i + 1).append(i < 9 ? " : " : ": ").append(lines[i]);

      // Append a newline character only if it is not the last line
      if (i < lines.length - 1) {
        sb.append("\n");
      }
    }

    return sb.toString();
  }
}
