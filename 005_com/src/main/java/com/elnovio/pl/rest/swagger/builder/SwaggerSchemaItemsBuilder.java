/*
 * Configures the items schema placed under a response schema's "items" key. It repeats the type,
 * format, $ref, enum and x-gw setters of SwaggerResponseSchemaBuilder but has no nested items
 * setter.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;

@SuppressWarnings("SameParameterValue")
public class SwaggerSchemaItemsBuilder
    extends BaseSwaggerObjectBuilder<SwaggerSchemaItemsBuilder>
{
  public SwaggerSchemaItemsBuilder withRef( String ref )
  {
    set( "$ref", ref );
    return this;
  }

  public SwaggerSchemaItemsBuilder withType( String type )
  {
    set( "type", type );
    return this;
  }

  public SwaggerSchemaItemsBuilder withFormat( String format )
  {
    set( "format", format );
    return this;
  }

  /**
   * withEnums() with no arguments stores an empty list rather than leaving "enum" unset.
   */
  public SwaggerSchemaItemsBuilder withEnums( Object... values )
  {
    set( "enum", Arrays.asList( values ) );
    return this;
  }

  public SwaggerSchemaItemsBuilder withXGwType( String type )
  {
    set( "x-gw-type", type );
    return this;
  }

  public SwaggerSchemaItemsBuilder withXGwExportEnumeration( Boolean exportEnumeration )
  {
    set( "x-gw-export-enumeration", exportEnumeration );
    return this;
  }
}
