/*
 * Configures one response object: a $ref, a description, a schema and named headers. withSchemaRef
 * wraps the ref in a new SwaggerResponseSchemaBuilder and hands it to withSchema.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerResponseBuilder
    extends BaseSwaggerObjectBuilder<SwaggerResponseBuilder>
{
  public SwaggerResponseBuilder withRef( String ref )
  {
    set( "$ref", ref );
    return this;
  }

  public SwaggerResponseBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }

  public SwaggerResponseBuilder withSchemaRef( String schemaRef )
  {
    return withSchema( new SwaggerResponseSchemaBuilder().withRef( schemaRef ) );
  }

  public SwaggerResponseBuilder withSchema( SwaggerResponseSchemaBuilder schema )
  {
    set( "schema", schema );
    return this;
  }

  public SwaggerResponseBuilder withHeader( String header, SwaggerHeaderBuilder sb )
  {
    // Headers go into the map from ensureMap, keyed by header name, so a repeated name replaces
    // the earlier builder.
    ensureMap( "headers" ).put( header, sb );
    return this;
  }
}
