/*
 * Builds an items object on top of SwaggerTypeFieldsBuilder and adds an x-gw-extensions map, which
 * is stored as given and converted at build time.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Map;

public class SwaggerItemsBuilder extends SwaggerTypeFieldsBuilder<SwaggerItemsBuilder>
{
  public SwaggerItemsBuilder withExtensions( Map<String, Object> extensions )
  {
    set( "x-gw-extensions", extensions );
    return this;
  }
}
