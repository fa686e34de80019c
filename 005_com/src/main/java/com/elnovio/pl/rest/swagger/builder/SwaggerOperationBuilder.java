/*
 * Builds one operation object through chained calls, each storing a value under an operation key
 * or an "x-gw-" extension key. Scalar setters pass straight to the inherited set, and varargs
 * setters first wrap their array with Arrays.asList. Parameters and security requirements are
 * appended to the list that ensureList returns, while single responses go into the map from
 * ensureMap, keyed by status code. Nested parts are stored as their builder objects, not as
 * converted values.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;
import java.util.Map;

@SuppressWarnings("UnusedReturnValue")
public class SwaggerOperationBuilder
    extends BaseSwaggerObjectBuilder<SwaggerOperationBuilder>
{
  public SwaggerOperationBuilder withOperationId( String operationId )
  {
    set( "operationId", operationId );
    return this;
  }

  @SuppressWarnings("SameParameterValue")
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

  public SwaggerOperationBuilder withParameter( SwaggerParameterBuilder pb )
  {
    // Appends rather than replaces, so each call adds one parameter to the "parameters" list.
    ensureList( "parameters" ).add( pb );
    return this;
  }

  public SwaggerOperationBuilder withSecurity( SwaggerSecurityRequirementBuilder sr )
  {
    ensureList( "security" ).add( sr );
    return this;
  }

  @SuppressWarnings("SameParameterValue")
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

  public SwaggerOperationBuilder withXGwRunlevel( String runLevel )
  {
    set( "x-gw-runlevel", runLevel );
    return this;
  }

  public SwaggerOperationBuilder withResponse( String statusCode, SwaggerResponseBuilder rb )
  {
    // Map.put on the same status code replaces that entry, while withResponses instead passes a
    // whole map to set.
    ensureMap( "responses" ).put( statusCode, rb );
    return this;
  }

  public SwaggerOperationBuilder withResponses( Map<String, SwaggerResponseBuilder> rspns )
  {
    set( "responses", rspns );
    return this;
  }

  public SwaggerOperationBuilder withXGwAuthenticated( Boolean authenticated )
  {
    set( "x-gw-authenticated", authenticated );
    return this;
  }

  public SwaggerOperationBuilder withXGwReserveDbConnection( Boolean reserveDbConnection )
  {
    set( "x-gw-reserve-db-connection", reserveDbConnection );
    return this;
  }

  public SwaggerOperationBuilder withXGwPermissions( String... permissions )
  {
    set( "x-gw-permissions", Arrays.asList( permissions ) );
    return this;
  }

  public SwaggerOperationBuilder withXGwApihandler( String apiHandler )
  {
    set( "x-gw-apihandler", apiHandler );
    return this;
  }

  public SwaggerOperationBuilder withXGwSerialization(SwaggerJsonSerializationOptionsBuilder xSwaggerJsonSerializationOptions)
  {
    set("x-gw-serialization", xSwaggerJsonSerializationOptions);
    return this;
  }

  public SwaggerOperationBuilder clearResponses()
  {
    set( "responses", null );
    return this;
  }

  public SwaggerResponseBuilder getResponse( String statusCode )
  {
    // A null map gives null here instead of a NullPointerException, and an unknown status code
    // also yields null from Map.get.
    Map<String, SwaggerResponseBuilder> responses = getMap( "responses" );
    return responses == null ? null : responses.get( statusCode );
  }

  public SwaggerOperationBuilder withExtensions( Map<String, Object> argExtensions )
  {
    set( "x-gw-extensions", argExtensions );
    return this;
  }
}
