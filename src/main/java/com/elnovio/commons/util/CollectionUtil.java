package com.elnovio.commons.util;

import gw.util.CaseInsensitiveHashMap;
import gw.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.list.SetUniqueList;

public class CollectionUtil extends com.elnovio.util.CollectionUtil
{
  /**
   * Select a subset of the collection that matches the predicate.
   */
  public static <T> Collection<T> select( Collection<T> collection, Predicate<T> predicate )
  {
    // Always a new list in the input's iteration order, even when the input is a Set. The input is
    // never changed, and a null input throws.
    ArrayList<T> result = new ArrayList<T>( collection.size() );
    for ( T item : collection )
    {
      if ( predicate.evaluate( item ) )
      {
        result.add( item );
      }
    }
    return result;
  }

  /**
   * Select a subset of the collection that matches the predicate.
   */
  public static <T> List<T> selectList( List<T> list, Predicate<T> predicate )
  {
    ArrayList<T> result = new ArrayList<T>( list.size() );
    for ( T item : list )
    {
      if ( predicate.evaluate( item ) )
      {
        result.add( item );
      }
    }
    return result;
  }

  /**
   * Transform this collection of items to a set of new items using the transform method.
   */
  public static <T,K> Set<K> transformSet( Collection<T> collection, Transformer<T,K> transformer )
  {
    // Items that transform to equal values collapse, so the set can be smaller than the input.
    Set<K> set = new HashSet<K>( collection.size() );
    for ( T item : collection )
    {
      set.add( transformer.transform( item ) );
    }
    return set;
  }

  /**
   * Transform this collection of items to a collection of new items using the transform method.
   */
  public static <T,K> Collection<K> transform( Collection<T> collection, Transformer<T,K> transformer )
  {
    List<K> list = new ArrayList<K>( collection.size() );
    for ( T item : collection )
    {
      list.add( transformer.transform( item ) );
    }
    return list;
  }

  /**
   * Transform this collection of items to a collection of new items using the transform method.
   */
  public static <T,K> List<K> transformList( List<T> fromList, Transformer<T,K> transformer )
  {
    ArrayList<K> list = new ArrayList<K>( fromList.size() );
    for ( T item : fromList )
    {
      list.add( transformer.transform( item ) );
    }
    return list;
  }

  /**
   * Finds a collection element that matches the predicate.
   *
   * @param collection - Collection of objects.
   * @param predicate  - Predicate to match with an object.
   *
   * @return The first collection object to match the predicate.
   */
  public static <T> T find( Collection<T> collection, Predicate<T> predicate )
  {
    for ( T item : collection )
    {
      if ( predicate.evaluate( item ) )
      {
        return item;
      }
    }
    // null means either no match or a matching null element.
    return null;
  }

  /**
   * A modifiable copy of the map, so entries can be removed without touching the original.
   */
  public static <K,V> Map<K,V> cloneMap( Map<K,V> map )
  {
    return new HashMap<K,V>( map );
  }

  public static void setMapInt( Map map, String name, int value )
  {
    map.put( name, StaticInt.get( value ) );
  }

  public static <T,K> List<T> findDuplicates( List<T> objects, Transformer<T,K> keyGenerator )
  {
    HashMap<K,T> map = new HashMap<K,T>();
    SetUniqueList result = null;
    for ( T obj : objects )
    {
      K key = keyGenerator.transform( obj );
      if ( map.containsKey( key ) )
      {
        if ( result == null )
        {
          // Created only on the first duplicate.
          result = SetUniqueList.decorate( new ArrayList<T>() );
        }
        result.add( obj );
        result.add( map.get( key ) );
      }
      else
      {
        map.put( key, obj );
      }
    }
    return result;
  }

  public static <S extends CharSequence,T> Map<S,T> compactAndLockCIMap( CaseInsensitiveHashMap<S,T> map )
  {
    // For null or empty input, return a shared immutable empty map.
    if ( map == null || map.isEmpty() )
    {
      return Collections.emptyMap();
    }
    else
    {
      // The copy is sized to its contents with load factor 1.0, since it is never written again.
      // The input map is not changed.
      Map<S,T> newMap = new CaseInsensitiveHashMap( map.size(), 1.0f );
      newMap.putAll( map );
      return Collections.unmodifiableMap( newMap );
    }
  }

  /**
   * Callback interface to allow arbitrary grouping based on an object's identity and properties.
   * @param <T> The type of the input objects.
   * @param <Q> The type of the partition values.
   */
  public static interface Partitioner<T, Q>
  {
    /**
     * Callback that returns the key value of the grouping.
     * @param object A single element from the input list.
     * @return The key by which the element should be partitioned. Equal objects will be placed into
     * the same groups.
     */
    Q partitionKey(T object);
  }

  /**
   * Groups a list of items using the callback passed in. The order of each sub-list in the returned
   * map will be the same as in the input list. For example, if you have a list {a,b,c,d}, a function
   * that makes two groups (even or odd), then your result will be {1: [a,c], 2: [b,d]}.
   * @param list the list to partition
   * @param partitioner the callback defining the partition function
   * @param <T> The type of the element in the input list.
   * @param <Q> The type of the callback's return value.
   * @return the map of lists.
   */
  public static <Q, T> Map<Q, List<T>> partition( List<T> list, Partitioner<T, Q> partitioner ){
    // A HashMap, so group order is undefined and a null key becomes its own group. Within each
    // group, input order is kept.
    Map<Q, List<T>> returnMap = new HashMap<Q, List<T>>();
    for(T t : list){
      Q key = partitioner.partitionKey(t);
      List<T> currentList = returnMap.get(key);
      if( currentList == null ){
        currentList = new ArrayList<T>();
        returnMap.put( key, currentList );
      }
      currentList.add( t );
    }
    return returnMap;
  }


  /**
   * The items' string forms in iteration order, with the separator between them.
   */
  public static String join( Collection<?> items, String separator )
  {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for( Object item : items )
    {
      if( !first )
      {
        sb.append( separator );
      }
      sb.append( item );
      first = false;
    }
    return sb.toString();
  }

  /**
   * One line per map entry, in the map's iteration order, each as key=value.
   */
  public static String toNewlineDelimitedString( Map<?, ?> map )
  {
    StringBuilder sb = new StringBuilder();
    for( Map.Entry<?, ?> entry : map.entrySet() )
    {
      sb.append( entry.getKey() ).append( '=' ).append( entry.getValue() ).append( '\n' );
    }
    return sb.toString();
  }

  public static <T> List<T> asList( T... items )
  {
    List<T> list = new ArrayList<T>( items.length );
    Collections.addAll( list, items );
    return list;
  }
}
