/*
 * Groups a path's operations under verb keys and path-level parameters under "parameters", all in
 * the same inherited key space.
 */
package com.elnovio.pl.rest.swagger.builder;

public class SwaggerPathItemBuilder
    extends BaseSwaggerObjectBuilder<SwaggerPathItemBuilder>
{
  public SwaggerPathItemBuilder withOperation( String verb, SwaggerOperationBuilder operationBuilder )
  {
    set( verb, operationBuilder );
    return this;
  }

  public SwaggerPathItemBuilder withParameter( SwaggerParameterBuilder parameterBuilder )
  {
    ensureList( "parameters" ).add( parameterBuilder );
    return this;
  }

  public SwaggerOperationBuilder getOperation( String verb )
  {
    // The cast throws ClassCastException for any key whose value is not an operation builder.
    return (SwaggerOperationBuilder) get( verb );
  }
}
