/*
 * Assembles a Swagger 2.0 document fluently. build() renders it as YAML text and parses that text
 * with SwaggerParser under the builder's FQN, so the result goes through the same parse path as a
 * YAML source. Methods that add to lists or maps (consumes, tags, parameters, paths and so on)
 * accumulate across calls, while the rest replace the earlier value.
 */
package com.elnovio.pl.rest.swagger.builder;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.rest.swagger.SwaggerParser;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.yaml.YamlUtils;

import gw.api.json.JsonValidationResult;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

public class SwaggerDocumentBuilder extends BaseSwaggerObjectBuilder<SwaggerDocumentBuilder>
{
  /**
   * This default is used as the document name whenever withFqn is not called.
   */
  private String _fullyQualifiedName = "test-1.0";

  /**
   * Replaced with a new result on every build call and filled in by the parser.
   */
  private JsonValidationResult _buildValidationResult;

  /**
   * Presetting the version and an empty paths map means paths is always written, and withPathItem
   * and getPathItem always find a map.
   */
  public SwaggerDocumentBuilder()
  {
    set( "swagger", "2.0" );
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
    ensureMap( "paths" ).put( path, pathItemBuilder );
    return this;
  }

  public SwaggerDocumentBuilder withXGwApihandler( String xGwApihandler )
  {
    // Appends to whatever list is stored, including a list that was passed to withXGwApihandlers.
    ensureList( "x-gw-apihandlers" ).add( xGwApihandler );
    return this;
  }

  public SwaggerDocumentBuilder withXGwApihandlers( List<String> xGwApihandlers )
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

  public SwaggerDocumentBuilder withResponse( String name, SwaggerResponseBuilder responseBuilder )
  {
    ensureMap( "responses" ).put( name, responseBuilder );
    return this;
  }

  public SwaggerDocumentBuilder withImport( String alias, String schema )
  {
    ensureMap( "x-gw-schema-import" ).put( alias, schema );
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

  public String getFullyQualifiedName()
  {
    return _fullyQualifiedName;
  }

  public SwaggerPathItemBuilder getPathItem( String path )
  {
    // Returns null for a path that was never added.
    return (SwaggerPathItemBuilder)getMap( "paths" ).get( path );
  }

  /**
   * Each call renders and parses the current state again, so one builder can produce several
   * documents.
   */
  public SwaggerDocument build()
  {
    ObjectNode rootNode = buildObjectNode();
    String documentString = YamlUtils.prettyPrintConfig( rootNode );
    _buildValidationResult = new JsonValidationResult();
    try
    {
      return SwaggerParser.parse( documentString, _fullyQualifiedName, _buildValidationResult, true );
    }
    catch( IOException e )
    {
      // I/O failures from parsing are rethrown unchecked, so callers do not have to declare
      // IOException.
      throw new UncheckedIOException( e );
    }
  }

  public String generateYamlWithLineNumbers()
  {
    ObjectNode rootNode = buildObjectNode();
    String documentString = YamlUtils.prettyPrintConfig( rootNode );
    String[] lines = documentString.split( "\n" );
    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < lines.length; i++ )
    {
      sb.append( i + 1 ).append( i < 9 ? " : " : ": " ).append( lines[i] );
      if( i < lines.length - 1 ) sb.append( "\n" );
    }
    return sb.toString();
  }
}
