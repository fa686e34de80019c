/*
 * Base for objects built from a parsed JSON document. Each object links to its parent and records
 * how it was reached, by map key or list index, so getJsonPath can rebuild its path. The parent,
 * context and array index can each be set once. The copyAndSetParent and maybeSetParent helpers
 * set them on children as a parent stores them. deepCopyAllowNulls freezes nested maps and lists
 * of plain values.
 */
package com.elnovio.pl.json.base;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.json.util.JsonPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an object that must hold on to its JSON origin and its position within the parsed document.
 */
public abstract class BaseJsonParseObject
{
  private BaseJsonParseObject _parent;
  private String _context;
  /**
   * -1 marks the index as unset.
   */
  private int _arrayIndex = -1;

  protected final JsonParseObjectLocation _location;

  protected BaseJsonParseObject( JsonParseObjectLocation location )
  {
    _location = location;
  }

  protected void setParent( BaseJsonParseObject parent )
  {
    // Setting a parent only once keeps each object from being stored in two containers.
    if( _parent != null  )
    {
      throw new IllegalStateException( "Cannot set a parent more than once" );
    }

    _parent = parent;
  }

  protected void setContext( String context )
  {
    if( _context != null )
    {
      throw new IllegalStateException( "Cannot set context more than once" );
    }

    _context = context;
  }

  protected void setArrayIndex( int arrayIndex )
  {
    if( _arrayIndex != -1 )
    {
      throw new IllegalStateException( "Cannot set array index more than once" );
    }

    _arrayIndex = arrayIndex;
  }

  public JsonPath getJsonPath()
  {
    // An object without a parent is the root, whatever its context or index.
    if( _parent == null )
    {
      return JsonPath.DOCUMENT_ROOT;
    }

    // Recomputed on each call by recursing to the root. Segments go in this order: container name,
    // then map key, then list index; for example, a child at index 2 whose only segment is its
    // index gives the parent's path plus element 2.
    JsonPath path = _parent.getJsonPath();
    String containerName = getContainerName();

    if( containerName != null )
    {
      path = path.child( containerName );
    }

    if( _context != null )
    {
      path = path.child( _context );
    }

    if( _arrayIndex != -1 )
    {
      path = path.arrayElementChild( _arrayIndex );
    }

    Map<String, String> additionalContextProperties = getAdditionalContextProperties();
    if (additionalContextProperties != null)
    {
      path.setAdditionalContext(additionalContextProperties);
    }

    return path;
  }

  /**
   * Subclasses return a name to add a segment; null adds none.
   */
  protected String getContainerName()
  {
    return null;
  }

  protected Map<String, String> getAdditionalContextProperties()
  {
    return null;
  }

  public BaseJsonParseObject getParent()
  {
    return _parent;
  }

  public String getContext()
  {
    return _context;
  }

  public int getArrayIndex()
  {
    return _arrayIndex;
  }


  public JsonParseObjectLocation getLocation()
  {
    return _location;
  }

  protected <T extends BaseJsonParseObject> T maybeSetParent( T input )
  {
    if( input != null )
    {
      input.setParent( this );
    }

    return input;
  }

  protected <T> List<T> copy( List<T> input )
  {
    // Shallow copy; null stays null.
    return input == null ? null : ImmutableList.copyOf( input );
  }

  protected <K, V> Map<K, V> copy( Map<K, V> input )
  {
    return input == null ? null : ImmutableMap.copyOf( input );
  }

  @SuppressWarnings( {"unchecked", "SameParameterValue"} )
  protected <T> T deepCopyAllowNulls( T value )
  {
    if( value == null )
    {
      return value;
    }

    // All checks below assume that objects have value semantics.

    if( value instanceof Map )
    {
      return (T)deepCopyMapAllowNulls( (Map)value );
    }

    if( value instanceof List )
    {
      return (T)deepCopyListAllowNulls( (List)value );
    }

    return value;
  }

  private <K, V> Map<K, V> deepCopyMapAllowNulls( Map<K, V> map )
  {
    if( map.isEmpty() )
    {
      // The empty case returns a shared immutable map. Other maps go through HashMap and an
      // unmodifiable view, because ImmutableMap rejects null values; key order is not kept.
      return ImmutableMap.of();
    }

    Map<K, V> result = new HashMap<>();

    map.forEach( ( key, value ) -> result.put( key,
                                               deepCopyAllowNulls( value ) ) );

    return Collections.unmodifiableMap( result );
  }

  private <T> List<T> deepCopyListAllowNulls( List<T> list )
  {
    if( list.isEmpty() )
    {
      return ImmutableList.of();
    }

    // Same scheme as the map copy, and it keeps element order and null elements.
    List<T> copy = new ArrayList<>( list.size() );

    for( final T element : list )
    {
      copy.add( deepCopyAllowNulls( element ) );
    }

    return Collections.unmodifiableList( copy );
  }

  protected <T extends BaseJsonParseObject> List<T> copyAndSetParent( List<T> input )
  {
    if( input == null )
    {
      return null;
    }

    // The copy holds the same element objects, so the index and parent are set on the caller's
    // elements. An element already in another container throws IllegalStateException; for example,
    // [a, b] gives a index 0 and b index 1.
    List<T> result = ImmutableList.copyOf( input );

    for( int i = 0; i < result.size(); i++ )
    {
      BaseJsonParseObject element = result.get( i );
      element.setArrayIndex( i );
      element.setParent( this );
    }

    return result;
  }

  protected <V extends BaseJsonParseObject> Map<String, V> copyAndSetParent( Map<String, V> input )
  {
    if( input == null )
    {
      return null;
    }

    Map<String, V> result = ImmutableMap.copyOf( input );

    result.forEach(
      ( key, value ) ->
      {
        // The map key becomes the element's context, which getJsonPath adds as a path segment.
        value.setContext( key );
        value.setParent( this );
      }
    );

    return result;
  }
}
