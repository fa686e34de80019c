/*
 * Sets a tag's name and description through set and attaches an external-documentation builder
 * under "externalDocs".
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerTagBuilder
    extends BaseSwaggerObjectBuilder<SwaggerTagBuilder>
{
  public SwaggerTagBuilder withName( String name )
  {
    set( "name", name );
    return this;
  }

  public SwaggerTagBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }

  public SwaggerTagBuilder withExternalDocs( SwaggerExternalDocumentationBuilder externalDocumentation )
  {
    set( "externalDocs", externalDocumentation );
    return this;
  }
}
