/*
 * Collects the three boolean flags of an x-gw-serialization object. A flag that is never set is
 * absent from the output, while passing null writes an explicit JSON null.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerJsonSerializationOptionsBuilder  extends BaseSwaggerObjectBuilder
{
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
