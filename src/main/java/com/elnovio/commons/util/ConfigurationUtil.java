/*
 * Merges lists of configuration items by a key computed with a commons-collections Transformer,
 * letting later items override earlier ones that share a key.
 */
package com.elnovio.commons.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class ConfigurationUtil
{
  public static <T> List<T> exclusiveResolveLists( List<T> baseList, List<T> extList, org.apache.commons.collections.Transformer t )
  {
    // For example, base [a1,b1] and ext [b2,c2] keyed by letter give [a1,b2,c2]; duplicates inside
    // baseList also collapse.
    List<T> result = new ArrayList<T>( baseList.size() + extList.size() );
    for ( T item : baseList )
    {
      exclusiveAddToList( item, result, t );
    }
    for ( T item : extList )
    {
      exclusiveAddToList( item, result, t );
    }
    return result;
  }

  // add obj into destList, replacing any element with an equal key, or else append to the end of the list
  public static <T> void exclusiveAddToList( T obj, List<T> destList, org.apache.commons.collections.Transformer keyGenerator )
  {
    Object objKey = keyGenerator.transform( obj );
    for ( int i = 0; i < destList.size(); i++ )
    {
      Object objInList = destList.get( i );
      if ( ObjectUtils.equals( objKey, keyGenerator.transform( objInList ) ) )
      {
        // Replacement keeps the slot of the first matching element, so ordering follows first
        // appearance of each key.
        destList.remove( i );
        destList.add( i, obj );
        return;
      }
    }
    destList.add( obj );
  }
}
