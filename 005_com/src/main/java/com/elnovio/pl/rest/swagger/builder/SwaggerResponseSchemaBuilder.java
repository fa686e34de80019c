/*
 * Configures the schema of a response: type, format, $ref, enum values, nested items and two x-gw
 * extension keys, each set through the inherited set.
 */
package com.elnovio.pl.rest.swagger.builder;

import java.util.Arrays;

@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
public class SwaggerResponseSchemaBuilder
    extends BaseSwaggerObjectBuilder<SwaggerResponseSchemaBuilder>
{
  public SwaggerResponseSchemaBuilder withFormat( String format )
  {
    set( "format", format );
    return this;
  }

  // Values keep their call order as Objects, so withEnums("A", "B") stores the two-element list
  // [A, B].
  public SwaggerResponseSchemaBuilder withEnums( Object... values )
  {
    set( "enum", Arrays.asList( values ) );
    return this;
  }

  public SwaggerResponseSchemaBuilder withXGwType( String type )
  {
    set( "x-gw-type", type );
    return this;
  }

  public SwaggerResponseSchemaBuilder withXGwExportEnumeration( Boolean exportEnumeration )
  {
    set( "x-gw-export-enumeration", exportEnumeration );
    return this;
  }

  public SwaggerResponseSchemaBuilder withRef( String ref )
  {
    set( "$ref", ref );
    return this;
  }

  public SwaggerResponseSchemaBuilder withType( String type )
  {
    set( "type", type );
    return this;
  }

  // Items are given as a SwaggerSchemaItemsBuilder, not the SwaggerItemsBuilder used by the
  // parameter builders.
  public SwaggerResponseSchemaBuilder withItems( SwaggerSchemaItemsBuilder schemaBuilder )
  {
    set( "items", schemaBuilder );
    return this;
  }
}
