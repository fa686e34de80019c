/*
 * Base for the fluent Swagger builders. Subclasses store values and nested builders under property
 * names, and buildObjectNode converts them recursively into a Jackson tree. Top-level keys live in
 * a TreeMap, so the root object comes out sorted by name. Maps created through ensureMap are
 * HashMaps, so their entries keep HashMap iteration order.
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
import com.elnovio.pl.yaml.YamlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

public abstract class BaseSwaggerObjectBuilder<B extends BaseSwaggerObjectBuilder>
{
  /**
   * Keys come out in sorted order and must not be null.
   */
  private Map<String, Object> _properties = new TreeMap<>();

  /**
   * This replaces any earlier value, including a list or map that ensureList or ensureMap created.
   */
  protected void set( String propertyName, Object value )
  {
    _properties.put( propertyName, value );
  }

  /**
   * The cast is unchecked, so the caller's expected type must match what was stored or the failure
   * appears where the value is used.
   */
  protected <T> T get( String propertyName )
  {
    return (T) _properties.get( propertyName );
  }

  protected <V> Map<String, V> getMap( String propertyName )
  {
    return (Map<String, V>)_properties.get( propertyName );
  }

  /**
   * The list is created and stored on first use, so repeated calls append to the same list.
   */
  protected <T> List<T> ensureList( String propertyName )
  {
    List<T> list = (List<T>)_properties.get( propertyName );
    if( list == null )
    {
      list = new ArrayList<>();
      _properties.put( propertyName, list );
    }

    return list;
  }

  protected <V> Map<String, V> ensureMap( String propertyName )
  {
    Map<String, V> map = (Map<String, V>)_properties.get( propertyName );
    if( map == null )
    {
      map = new HashMap<>();
      _properties.put( propertyName, map );
    }

    return map;
  }

  protected ObjectNode buildObjectNode()
  {
    return (ObjectNode)valueToJson( _properties );
  }

  /**
   * Converts a stored value by type. Builders, lists and maps recurse, strings, booleans, numbers
   * and enum names become scalar nodes, and null becomes an explicit JSON null. Map keys must be
   * Strings, and any other type, such as Long, throws IllegalArgumentException.
   */
  private JsonNode valueToJson( Object value )
  {
    if( value instanceof BaseSwaggerObjectBuilder )
    {
      return ((BaseSwaggerObjectBuilder)value).buildObjectNode();
    }

    if( value instanceof List )
    {
      ArrayNode result = YamlUtils.getStandardConfigObjectMapper().createArrayNode();
      for( Object element: (List)value )
      {
        result.add( valueToJson( element ) );
      }
      return result;
    }

    if( value instanceof Map )
    {
      ObjectNode result = YamlUtils.getStandardConfigObjectMapper().createObjectNode();
      ((Map)value).forEach( (BiConsumer<String, Object>)(key, entryValue) -> result.set( key, valueToJson( entryValue ) ));
      return result;
    }

    if( value instanceof String )
    {
      return TextNode.valueOf( (String)value );
    }

    if( value instanceof Boolean )
    {
      return BooleanNode.valueOf( (Boolean)value );
    }

    if( value instanceof Enum )
    {
      return TextNode.valueOf( ((Enum)value).name() );
    }

    if( value instanceof BigDecimal )
    {
      return DecimalNode.valueOf( (BigDecimal)value );
    }

    if( value instanceof Integer )
    {
      return IntNode.valueOf( (Integer)value );
    }

    if( value instanceof Double )
    {
      return DoubleNode.valueOf( (Double)value );
    }

    // A property set to null is therefore written as JSON null rather than left out.
    if( value == null )
    {
      return NullNode.getInstance();
    }

    throw new IllegalArgumentException( "Unexpected element " + value.getClass() );
  }
}
