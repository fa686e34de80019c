/*
 * An immutable string-to-string map that serializes as a flat JSON array of alternating keys and
 * values. For example, {a=1, b=2} becomes ["a","1","b","2"]. fromJSONObject rebuilds the map in
 * the same order.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONStreamAware;
import org.json.simple.JSONValue;

public class SimpleMap implements JSONStreamAware, IReiffiableJSONObject
{
  public static SimpleMap fromJSONObject( JSONArray json )
  {
    // Capacity is half the array length because each entry takes two elements.
    Map<String, String> map = new LinkedHashMap<String, String>( json.size() / 2 );
    Iterator<String> iterator = json.iterator();
    while( iterator.hasNext() )
    {
      // Consecutive elements are read as key, then value. An odd-length array throws
      // NoSuchElementException on the second next(), and a repeated key keeps its last value.
      map.put( iterator.next(), iterator.next() );
    }
    return new SimpleMap( map );
  }

  private final Map<String, String> _map;

  public SimpleMap( Map<String, String> map )
  {
    // The wrapper rejects writes through this class, but it is a view, so later changes to the
    // caller's map still show through.
    _map = Collections.unmodifiableMap( map );
  }

  public Map<String, String> getMap()
  {
    return _map;
  }

  @Override
  public void writeJSONString( Writer out ) throws IOException
  {
    // Sized at twice the entry count because each entry adds a key and a value.
    List<String> values = new ArrayList<String>( _map.size() * 2 );
    for( Map.Entry< String, String > entry : _map.entrySet() )
    {
      values.add( entry.getKey() );
      values.add( entry.getValue() );
    }
    JSONValue.writeJSONString( values, out );
  }
}
