/*
 * Collects one object definition (title, description, required property names, property builders,
 * an optional additionalProperties schema, an extension map and extended schema references).
 * buildObjectNode turns it into a "type": "object" node, which JsonSchemaBuilder places under
 * "definitions". Each property's node comes from its own JsonSchemaPropertyBuilder, and
 * _extensions is converted through JsonSchemaPropertyBuilder.convertValueToJson.
 */
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is a builder for individual object/type definitions within a JSON Schema file.
 *
 */
public class JsonSchemaDefinitionBuilder
{
  private final String _name;
  private String _title;
  private String _description;
  private List<String> _requiredProperties = new ArrayList<>();
  /**
   * A TreeMap sorts properties by name, so "properties" is written in alphabetical order.
   */
  private final Map<String, JsonSchemaPropertyBuilder> _properties = new TreeMap<>();
  private JsonSchemaPropertyBuilder _additionalProperties;
  private Map<String, Object> _extensions;
  private List<String> _extendedSchemas;

  public JsonSchemaDefinitionBuilder( String name )
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public boolean hasProperty( String name )
  {
    return _properties.containsKey( name );
  }

  public JsonSchemaPropertyBuilder withProperty( String name )
  {
    JsonSchemaPropertyBuilder propertyBuilder = new JsonSchemaPropertyBuilder( name );
    // A property added earlier under the same name is replaced, along with its settings.
    _properties.put( name, propertyBuilder );
    return propertyBuilder;
  }

  public JsonSchemaDefinitionBuilder withProperty( JsonSchemaPropertyBuilder builder )
  {
    _properties.put( builder.getName(), builder );
    return this;
  }

  public JsonSchemaPropertyBuilder getProperty( String name )
  {
    return _properties.get( name );
  }

  public JsonSchemaDefinitionBuilder withRequiredProperties( String... properties )
  {
    // Appends to the current list; if that list was set by the List overload, it is the caller's
    // list that grows.
    _requiredProperties.addAll( Arrays.asList( properties ) );
    return this;
  }

  public JsonSchemaDefinitionBuilder withRequiredProperties( List<String> properties )
  {
    // Replaces the list and keeps a reference to the caller's list.
    _requiredProperties = properties;
    return this;
  }

  public JsonSchemaDefinitionBuilder withTitle( String title )
  {
    _title = title;
    return this;
  }

  public JsonSchemaDefinitionBuilder withDescription( String description )
  {
    _description = description;
    return this;
  }

  public JsonSchemaDefinitionBuilder withAdditionalProperties( JsonSchemaPropertyBuilder property )
  {
    _additionalProperties = property;
    return this;
  }

  /**
   * Sets the extensions written as "x-gw-extensions".
   *
   * @param extensions type extensions
   * @return The JsonSchemaDefinitionBuilder
   */
  public JsonSchemaDefinitionBuilder withExtensions( Map<String, Object> extensions )
  {
    _extensions = extensions;
    return this;
  }

  public JsonSchemaDefinitionBuilder withExtendedSchemas( String... extendedSchemas )
  {
    // Each call replaces the earlier references; Arrays.asList gives a fixed-size list backed by
    // the given array.
    _extendedSchemas = Arrays.asList( extendedSchemas );
    return this;
  }

  public ObjectNode buildObjectNode()
  {
    return buildObjectNode( JsonUtils.getStandardConfigObjectMapper() );
  }

  public ObjectNode buildObjectNode( ObjectMapper objectMapper )
  {
    // The mapper only creates this root node; property nodes are built by their own builders.
    ObjectNode typeNode = objectMapper.createObjectNode();
    typeNode.put( "type", "object" );
    if( _title != null )
    {
      typeNode.put( "title", _title );
    }
    if( _description != null )
    {
      typeNode.put( "description", _description );
    }
    if( !_requiredProperties.isEmpty() )
    {
      ArrayNode required = typeNode.putArray( "required" );
      _requiredProperties.forEach( required::add );
    }
    // "properties" is always written, even as an empty object when no properties were added.
    ObjectNode properties = typeNode.putObject( "properties" );
    _properties.forEach( ( name, property ) -> properties.set( name, property.buildObjectNode() ) );
    if( _additionalProperties != null )
    {
      typeNode.set( "additionalProperties", _additionalProperties.buildObjectNode() );
    }
    if( _extensions != null )
    {
      typeNode.set( "x-gw-extensions", JsonSchemaPropertyBuilder.convertValueToJson( _extensions ) );
    }
    if( _extendedSchemas != null )
    {
      // Written only when withExtendedSchemas was called; calling it with no arguments gives an
      // empty array.
      ArrayNode extendSchemas = typeNode.putArray( "x-gw-extend" );
      _extendedSchemas.forEach( extendSchemas::add );
    }
    return typeNode;
  }
}
