/*
 * Collects the name, url and email fields of a contact object, which is rendered when the
 * enclosing info builder is built.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerContactBuilder extends BaseSwaggerObjectBuilder
{
  public SwaggerContactBuilder withName( String name )
  {
    set( "name", name );
    return this;
  }

  public SwaggerContactBuilder withUrl( String url )
  {
    set( "url", url );
    return this;
  }

  public SwaggerContactBuilder withEmail( String email )
  {
    set( "email", email );
    return this;
  }
}
