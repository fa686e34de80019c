/*
 * Renders a JsonSchemaBuilder's inherited state as a Swagger 2.0 document instead of a JSON schema
 * file. The output holds the version, an optional info node, optional x-gw extension nodes and a
 * definitions object. The static block registers this class's constructor with the factory's
 * Swagger accessor, so the factory can create these builders once this class has been initialized.
 * The standard config mapper from YamlUtils creates the nodes.
 */
package com.elnovio.pl.rest.swagger.builder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.elnovio.pl.json.builder.JsonSchemaBuilderFactory;
import com.elnovio.pl.yaml.YamlUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The only difference between this and the standard JSON schema builder is that it outputs Swagger schema files instead of Json schema files
 */
public class SwaggerJsonSchemaBuilder extends JsonSchemaBuilder
{
  static
  {
    // Runs only when this class is initialized. Before that, the factory accessor has no
    // constructor registered for Swagger builders.
    JsonSchemaBuilderFactory.SWAGGER_SCHEMA_FRIEND_ACCESSOR.init( (JsonSchemaBuilderFactory.SchemaBuilderFriendAccess) SwaggerJsonSchemaBuilder::new );
  }

  protected SwaggerJsonSchemaBuilder( @NotNull String name, @NotNull String version )
  {
    super( name, version );
  }

  @Override
  protected ObjectMapper getObjectMapper()
  {
    return YamlUtils.getStandardConfigObjectMapper();
  }

  @Override
  public ObjectNode buildObjectNode()
  {
    ObjectNode schemaRoot = createObjectNode();

    schemaRoot.put( "swagger", "2.0" );

    // add a basic info node
    if( _title != null || _description != null )
    {
      ObjectNode infoNode = createObjectNode();
      if( _title != null )
      {
        infoNode.put( "title", _title );
      }
      if( _description != null )
      {
        infoNode.put( "description", _description );
      }
      schemaRoot.set( "info", infoNode );
    }

    if( _xmlBuilder != null )
    {
      schemaRoot.set( "x-gw-schema-xml", this.buildXmlNode() );
    }

    if( !_combines.isEmpty() )
    {
      ArrayNode combines = schemaRoot.putArray( "x-gw-schema-combine" );
      _combines.forEach( combines::add );
    }

    // Accepts either a list of strings, written as an array, or a single string, written as a
    // scalar. Anything else throws. For example, a list ("a", 3) adds "a" to the array and then
    // throws on 3.
    if( _warningCategories != null )
    {
      if( _warningCategories instanceof List )
      {
        ArrayNode warningCategories = schemaRoot.putArray( "x-gw-schema-suppress-warnings" );
        //noinspection unchecked
        for( Object wc : (List<Object>)_warningCategories )
        {
          if( wc instanceof String )
          {
            warningCategories.add( (String)wc );
          }
          else
          {
            throw new IllegalArgumentException( "Warning category is not a string: " + wc.toString() );
          }
        }
      }
      else if( _warningCategories instanceof String )
      {
        schemaRoot.put( "x-gw-schema-suppress-warnings", (String)_warningCategories );
      }
      else
      {
        throw new IllegalArgumentException( "Warning category is not a string: " + _warningCategories.toString() );
      }
    }


    if( !_imports.isEmpty() )
    {
      ObjectNode imports = schemaRoot.putObject( "x-gw-schema-import" );
      _imports.forEach( imports::put );
    }

    // Always written, as an empty object when there are no types, and each type is rendered
    // through its own buildObjectNode.
    ObjectNode definitions = schemaRoot.putObject( "definitions" );
    _types.forEach( ( name, type ) -> definitions.set( name, type.buildObjectNode( ) ) );

    return schemaRoot;
  }
}
