package com.elnovio.pl.system.entity;

import com.elnovio.commons.metadata.MetadataDependencies;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyUtil
{
  /**
   * Separates the relative entity name from the id. For example, name X with id 42 encodes as
   * "X:42".
   */
  static final char ENCODING_SEPARATOR = ':';

    /**
     * Checks only the shape: the exact relative name, then the separator, an optional minus sign
     * and digits. It does not check that the digits fit in a long, so decodeFromString may still
     * reject a match.
     */
    public static boolean isEncodedKeyFor(String encoded, IEntityType entityType) {
        if (encoded == null) return false;
        String prefix = entityType.getRelativeName();
        String pattern = "^" + KeyUtil.ENCODING_SEPARATOR + "-?[0-9]+"+"$";

        return encoded.startsWith(prefix) && encoded.substring(prefix.length()).matches(pattern);
    }
    
  /**
   * @return a string in which the relative type name of the supplied key is embedded.
   */
  public static String toVerboseString( Key key )
  {
    return key.getType().getRelativeName() + ENCODING_SEPARATOR + key.toString();
  }

  /**
   * @param bean KeyableBean
   * @return String encoding of the bean's id
   */
  public static String encodeIdToString( KeyableBean bean )
  {
    return encodeToString( bean.getID() );
  }

  public static String encodeToString( Key key )
  {
    return KeyUtil.toVerboseString( key );
  }


  public static Key decodeFromString( String encodedKey )
  {
    try
    {
      // The name ends at the first separator. With no separator, indexOf returns -1 and substring
      // throws, which is reported below as a missing colon.
      String entityName = encodedKey.substring( 0, encodedKey.indexOf( ENCODING_SEPARATOR ) );
      String id = encodedKey.substring( encodedKey.indexOf( ENCODING_SEPARATOR ) + 1 );
      // Accepts a leading minus sign. A second colon or an empty id makes this throw
      // NumberFormatException.
      long idVal = Long.parseLong( id );
      IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType( entityName );
      if( entityType == null )
        throw new IllegalArgumentException( "badly formed key encoding (couldn't find matching entity type): '" + encodedKey + "'" );
      return new Key( entityType, idVal );
    }
    catch( NumberFormatException e )
    {
      throw new IllegalArgumentException( "badly formed key encoding (couldn't parse id): '" + encodedKey + "'" );
    }
    catch( IndexOutOfBoundsException e )
    {
      throw new IllegalArgumentException( "badly formed key encoding (missing colon): '" + encodedKey + "'" );
    }
  }

  /**
   * Takes a list of ids and takes them apart into separate sets in which all ids share
   * the same root type
   *
   * @param ids - List of Key
   * @return A collection of Sets of Key in which each set contains ids sharing the same root type
   */
  public static Collection<Set<Key>> orderIdsByBaseBeanType( List<Key> ids )
  {
    // Groups by root type so subtypes of one hierarchy share a set. Duplicate keys collapse and
    // input order is lost.
    Map<IEntityType, Set<Key>> idListByBeanType = new HashMap<IEntityType, Set<Key>>();
    for( Iterator<Key> iterator = ids.iterator(); iterator.hasNext(); )
    {
      Key id = iterator.next();
      IEntityType rootType = id.getRootType();
      Set<Key> idSet = idListByBeanType.get( rootType );
      if( idSet == null )
      {
        idSet = new HashSet<Key>();
        idListByBeanType.put( rootType, idSet );
      }
      idSet.add( id );
    }
    // A view of the map's values, not a copy.
    return idListByBeanType.values();
  }

  public static Set<Key> getIds( List<KeyableBean> beans )
  {
    // Duplicate ids collapse; a null bean throws NullPointerException.
    Set<Key> ids = new HashSet<Key>();
    for( KeyableBean bean : beans )
    {
      ids.add( bean.getID() );
    }
    return ids;
  }

}
