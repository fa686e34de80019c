/*
 * Sets the "$ref" and "type" keys of a parameter's schema;
 * SwaggerParameterBuilder.withSchema(String) uses withRef.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerSchemaBuilder
    extends BaseSwaggerObjectBuilder<SwaggerSchemaBuilder>
{
  public SwaggerSchemaBuilder withRef( String ref )
  {
    set( "$ref", ref );
    return this;
  }

  public SwaggerSchemaBuilder withType( String type )
  {
    set( "type", type );
    return this;
  }
}
