/*
 * Builds a header on top of SwaggerTypeFieldsBuilder and adds only a description, which replaces
 * any earlier value.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerHeaderBuilder extends SwaggerTypeFieldsBuilder<SwaggerHeaderBuilder>
{
  public SwaggerHeaderBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }
}
