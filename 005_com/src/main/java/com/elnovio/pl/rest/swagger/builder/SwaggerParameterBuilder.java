/*
 * Configures a parameter object, inheriting the type-constraint setters of
 * SwaggerTypeFieldsBuilder and adding name, location, description, required flag, schema and
 * extensions. Shortcut methods delegate to the general setters with fixed values: required() and
 * allowEmptyValue() pass true, and each in* method passes one ParameterLocation constant.
 */
package com.elnovio.pl.rest.swagger.builder;

import gw.api.json.schema.NativeJsonType;
import gw.api.rest.swagger.SwaggerParameter;

import java.util.Map;

public class SwaggerParameterBuilder
      extends SwaggerTypeFieldsBuilder<SwaggerParameterBuilder>
{
  public SwaggerParameterBuilder withRef( String ref )
  {
    set( "$ref", ref );
    return this;
  }

  public SwaggerParameterBuilder withName( String name )
  {
    set( "name", name );
    return this;
  }

  public SwaggerParameterBuilder allowEmptyValue()
  {
    return withAllowEmptyValue( true );
  }

  public SwaggerParameterBuilder withAllowEmptyValue( Boolean allowEmptyValue )
  {
    set( "allowEmptyValue", allowEmptyValue );
    return this;
  }

  public SwaggerParameterBuilder withLocation( SwaggerParameter.ParameterLocation in )
  {
    set( "in", in );
    return this;
  }

  public SwaggerParameterBuilder inPath()
  {
    return withLocation( SwaggerParameter.ParameterLocation.path );
  }

  public SwaggerParameterBuilder inQuery()
  {
    return withLocation( SwaggerParameter.ParameterLocation.query );
  }

  public SwaggerParameterBuilder inBody()
  {
    // Also passes "body" to withName, so a name set before inBody is overwritten; call withName
    // afterwards to use another name.
    return withLocation( SwaggerParameter.ParameterLocation.body ).withName("body");
  }

  public SwaggerParameterBuilder inHeader()
  {
    return withLocation( SwaggerParameter.ParameterLocation.header );
  }

  public SwaggerParameterBuilder withDescription( String description )
  {
    set( "description", description );
    return this;
  }

  public SwaggerParameterBuilder required()
  {
    return withRequired( true );
  }

  public SwaggerParameterBuilder withRequired( Boolean required )
  {
    set( "required", required );
    return this;
  }

  /**
   * Overloads the inherited withItems(SwaggerItemsBuilder) by building the items builder here from
   * type.getName() and the format; a null type throws NullPointerException at getName().
   */
  public SwaggerParameterBuilder withItems( NativeJsonType type, String format )
  {
    set( "items",
        new SwaggerItemsBuilder().withType( type.getName() )
            .withFormat( format )
    );

    return this;
  }

  public SwaggerParameterBuilder withSchema( SwaggerSchemaBuilder schema )
  {
    set( "schema", schema );
    return this;
  }

  public SwaggerParameterBuilder withSchema( String ref )
  {
    // Wraps the ref in a fresh SwaggerSchemaBuilder that holds only "$ref".
    return withSchema( new SwaggerSchemaBuilder().withRef( ref ) );
  }

  public SwaggerParameterBuilder withExtensions( Map<String, Object> argExtensions )
  {
    set( "x-gw-extensions", argExtensions );
    return this;
  }
}
