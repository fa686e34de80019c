/*
 * Collects the three JSON serialization flags of an options object through chained calls, each
 * passing its Boolean to the inherited set under a fixed key. An instance goes to
 * SwaggerOperationBuilder.withXGwSerialization, which stores it under "x-gw-serialization".
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerJsonSerializationOptionsBuilder
    extends BaseSwaggerObjectBuilder<SwaggerJsonSerializationOptionsBuilder>
{
  /**
   * Flags are boxed Booleans, so null can be passed to set as well as true or false.
   */
  public SwaggerJsonSerializationOptionsBuilder withIncludeEmptyArrays( Boolean includeEmptyArrays )
  {
    set( "includeEmptyArrays", includeEmptyArrays );
    return this;
  }

  public SwaggerJsonSerializationOptionsBuilder withIncludeNullProperties( Boolean includeNullProperties )
  {
    set( "includeNullProperties", includeNullProperties );
    return this;
  }

  public SwaggerJsonSerializationOptionsBuilder withIncludeNullItems( Boolean includeNullItems )
  {
    set( "includeNullItems", includeNullItems );
    return this;
  }
}
