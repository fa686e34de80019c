/*
 * Maps security definition names to scope lists: withRequirement("oauth", "read", "write") stores
 * key oauth with [read, write].
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;

public class SwaggerSecurityRequirementBuilder
    extends BaseSwaggerObjectBuilder<SwaggerSecurityRequirementBuilder>
{
  public SwaggerSecurityRequirementBuilder withRequirement( String securityDefinition, String... scopes )
  {
    set( securityDefinition, Arrays.asList( scopes ) );
    return this;
  }
}
