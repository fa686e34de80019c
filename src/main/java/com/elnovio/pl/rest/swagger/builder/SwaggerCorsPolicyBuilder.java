/*
 * Collects the settings of a named CORS policy and stores each multi-valued setting as a single
 * comma-separated string rather than an array.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;
import java.util.stream.Collectors;

public class SwaggerCorsPolicyBuilder extends BaseSwaggerObjectBuilder
{
  public SwaggerCorsPolicyBuilder withAllowCredentials( Boolean allowCredentials )
  {
    set( "allowCredentials", allowCredentials );
    return this;
  }

  public SwaggerCorsPolicyBuilder withAllowHeaders( String... allowHeaders )
  {
    set( "allowHeaders", join( allowHeaders ) );
    return this;
  }

  public SwaggerCorsPolicyBuilder withAllowMethods( String... allowMethods )
  {
    set( "allowMethods", join( allowMethods ) );
    return this;
  }

  public SwaggerCorsPolicyBuilder withAllowOrigins( String... origins )
  {
    set( "allowOrigins", join( origins ) );
    return this;
  }

  public SwaggerCorsPolicyBuilder withEnabled( Boolean enabled )
  {
    set( "enabled", enabled );
    return this;
  }

  public SwaggerCorsPolicyBuilder withExposeHeaders( String... exposeHeaders )
  {
    set( "exposeHeaders", join( exposeHeaders ) );
    return this;
  }

  public SwaggerCorsPolicyBuilder withMaxAge( Integer maxAge )
  {
    set( "maxAge", maxAge );
    return this;
  }

  /**
   * For example, ("GET", "POST") becomes "GET, POST". A null array or no arguments stores null,
   * and null renders as an explicit JSON null.
   */
  private String join( String... elements )
  {
    return (elements == null || elements.length == 0)
           ? null
           : Arrays.stream(elements).collect(Collectors.joining(", "));
  }

}
