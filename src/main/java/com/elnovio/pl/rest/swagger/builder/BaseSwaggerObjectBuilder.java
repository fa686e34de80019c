/*
 * Holds Swagger object properties by name in a sorted map and turns them, with any nested
 * builders, lists and maps, into a Jackson object tree. Subclasses record values with set,
 * ensureList and ensureMap. buildObjectNode then walks the stored values recursively through
 * valueToJson. A nested builder is rendered when its parent is built, not when it is added, so
 * later changes to it still show up. Top-level keys come out in alphabetical order because of the
 * TreeMap, while maps made by ensureMap are HashMaps and have no fixed key order.
 */
package com.elnovio.pl.rest.swagger.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.elnovio.pl.json.builder.JsonSchemaDefinitionBuilder;
import com.elnovio.pl.yaml.YamlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class BaseSwaggerObjectBuilder
{
  /**
   * A key stored with a null value is kept, and it renders as a JSON null rather than being left
   * out.
   */
  private Map<String, Object> _properties = new TreeMap<>();

  protected void set( String propertyName, Object value )
  {
    _properties.put( propertyName, value );
  }

  protected <T> T get( String propertyName )
  {
    return (T)_properties.get( propertyName );
  }

  protected <V> Map<String, V> getMap( String propertyName )
  {
    return (Map<String, V>)_properties.get( propertyName );
  }

  @SuppressWarnings( "unchecked" )
  protected <T> List<T> ensureList( String propertyName )
  {
    // If the key already holds a value that is not a List, this cast fails with a
    // ClassCastException.
    List<T> list = (List<T>)_properties.get( propertyName );

    // A missing key and a key set to null are handled the same way: a new empty list is stored, so
    // later calls append to that same list.
    if( list == null )
    {
      _properties.put( propertyName, list = new ArrayList<>() );
    }

    return list;
  }

  @SuppressWarnings( "unchecked" )
  protected <V> Map<String, V> ensureMap( String propertyName )
  {
    Map<String, V> map = (Map<String, V>)_properties.get( propertyName );

    if( map == null )
    {
      // Created on first use and stored, so later puts by the caller land in the rendered map.
      _properties.put( propertyName, map = new HashMap<>() );
    }

    return map;
  }

  protected ObjectNode buildObjectNode()
  {
    return (ObjectNode) valueToJson( _properties );
  }

  /**
   * Checks run in order: builders first, then collections, then scalars. A builder nested in a
   * list or map is rendered through its own buildObjectNode.
   */
  private JsonNode valueToJson( Object value )
  {
    if( value instanceof BaseSwaggerObjectBuilder )
    {
      return ((BaseSwaggerObjectBuilder)value).buildObjectNode();
    }
    if( value instanceof JsonSchemaDefinitionBuilder )
    {
      // Schema definition builders are given the standard config mapper so that they render their
      // own node.
      return ((JsonSchemaDefinitionBuilder) value).buildObjectNode(YamlUtils.getStandardConfigObjectMapper());
    }
    else if( value instanceof List )
    {
      ArrayNode result = YamlUtils.getStandardConfigObjectMapper().createArrayNode();

      //noinspection unchecked
      for( Object element : (List<Object>)value )
      {
        result.add( valueToJson( element ) );
      }

      return result;
    }
    else if( value instanceof Map )
    {
      ObjectNode result = YamlUtils.getStandardConfigObjectMapper().createObjectNode();

      //noinspection unchecked
      ((Map<String, Object>)value).forEach( (key, element) -> result.set( key, valueToJson( element ) ) );

      return result;
    }
    else if( value instanceof String )
    {
      return TextNode.valueOf( (String)value );
    }
    else if( value instanceof Boolean )
    {
      return BooleanNode.valueOf( (Boolean)value );
    }
    else if(  value instanceof Enum)
    {
      // Enums render as their constant name, not their toString value.
      return TextNode.valueOf(  ((Enum)value).name());
    }
    else if(  value instanceof BigDecimal)
    {
      return DecimalNode.valueOf(  ((BigDecimal)value));
    }
    else if(  value instanceof Integer)
    {
      return IntNode.valueOf(  ((Integer)value));
    }
    else if(  value instanceof Double)
    {
      return DoubleNode.valueOf(  ((Double)value));
    }
    else if( value == null )
    {
      return NullNode.getInstance();
    }
    else
    {
      // Types with no branch above, such as Long, Float or Character, are rejected at build time,
      // and the message names the class.
      throw new IllegalArgumentException( "Unexpected element " + value.getClass() );
    }
  }
}
