/*
 * Builds one operation object as it is stored under a path item. Varargs setters replace their
 * whole list on each call, while withParameter, withSecurity and withResponse append to or create
 * their collection. Responses can be added one by one, replaced as a map, cleared or read back by
 * status code.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;
import java.util.Map;

public class SwaggerOperationBuilder extends BaseSwaggerObjectBuilder
{
  public SwaggerOperationBuilder withOperationId( String operationId )
  {
    set( "operationId", operationId );
    return this;
  }

  /**
   * Replaces rather than appends: withTags("a") followed by withTags("b") leaves only "b".
   */
  public SwaggerOperationBuilder withTags( String... tags )
  {
    set( "tags", Arrays.asList( tags ) );
    return this;
  }

  public SwaggerOperationBuilder withSummary( String summary )
  {
    set( "summary", summary );
    return this;
  }

  public SwaggerOperationBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }

  public SwaggerOperationBuilder withExternalDocs( SwaggerExternalDocumentationBuilder externalDocs )
  {
    set( "externalDocs", externalDocs );
    return this;
  }

  public SwaggerOperationBuilder withDeprecated( Boolean deprecated )
  {
    set( "deprecated", deprecated );
    return this;
  }

  public SwaggerOperationBuilder withParameter( SwaggerParameterBuilder parameterBuilder )
  {
    // Parameters render in the order they were added, since they are kept in an ArrayList.
    ensureList( "parameters" ).add( parameterBuilder );
    return this;
  }

  public SwaggerOperationBuilder withSecurity( SwaggerSecurityRequirementBuilder securityRequirementBuilder )
  {
    ensureList( "security" ).add( securityRequirementBuilder );
    return this;
  }

  public SwaggerOperationBuilder withConsumes( String... consumes )
  {
    set( "consumes", Arrays.asList( consumes ) );
    return this;
  }

  public SwaggerOperationBuilder withProduces( String... produces )
  {
    set( "produces", Arrays.asList( produces ) );
    return this;
  }

  public SwaggerOperationBuilder withSchemes( String... schemes )
  {
    set( "schemes", Arrays.asList( schemes ) );
    return this;
  }

  public SwaggerOperationBuilder withXGwRunlevel( String xGwRunlevel )
  {
    set( "x-gw-runlevel", xGwRunlevel );
    return this;
  }

  public SwaggerOperationBuilder withResponse( String code, SwaggerResponseBuilder responseBuilder )
  {
    // If withResponses stored a map earlier, this put goes into that same map object, because
    // ensureMap returns the stored reference.
    ensureMap( "responses" ).put( code, responseBuilder );
    return this;
  }

  public SwaggerOperationBuilder withResponses( Map<String, SwaggerResponseBuilder> responses )
  {
    set( "responses", responses );
    return this;
  }

  public SwaggerOperationBuilder withXGwAuthenticated( Boolean xGwAuthenticated )
  {
    set( "x-gw-authenticated", xGwAuthenticated );
    return this;
  }

  public SwaggerOperationBuilder withXGwReserveDbConnection( Boolean value )
  {
    set( "x-gw-reserve-db-connection", value );
    return this;
  }

  public SwaggerOperationBuilder withXGwPermissions( String... permissions )
  {
    set( "x-gw-permissions", Arrays.asList( permissions ) );
    return this;
  }

  public SwaggerOperationBuilder withXGwApihandler( String xGwApihandler )
  {
    set( "x-gw-apihandler", xGwApihandler );
    return this;
  }

  public SwaggerOperationBuilder withXGwSerialization( SwaggerJsonSerializationOptionsBuilder xSwaggerJsonSerializationOptions )
  {
    set( "x-gw-serialization", xSwaggerJsonSerializationOptions );
    return this;
  }

  public SwaggerOperationBuilder clearResponses()
  {
    set( "responses", null );
    return this;
  }

  public SwaggerResponseBuilder getResponse( String code )
  {
    Map<String, SwaggerResponseBuilder> responses = getMap( "responses" );
    // Returns null both when no responses exist and when the code is missing.
    return responses == null ? null : responses.get( code );
  }

  public SwaggerOperationBuilder withExtensions( Map<String, Object> extensions )
  {
    set( "x-gw-extensions", extensions );
    return this;
  }

  public SwaggerOperationBuilder withXGwParameterSets( String... parameterSets )
  {
    set( "x-gw-parameter-sets", Arrays.asList( parameterSets ) );
    return this;
  }
}
