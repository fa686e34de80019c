package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.IEntityType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Various utility methods for working with Keys.
 */
public class KeyUtil  {
  /**
   * Character used to separate in the encoding of a key a prefix identifier for the type of entity
   * with the unique id for the key. Since type names are now relative names, there might be several
   * types with the same name specified in encoded key form using relative names, but since
   * relative names are unique in the entity type system, everything will still work properly.
   */
  final static char ENCODING_SEPARATOR = ':';
  
  /**
   * Given an entity type, uses a regexp to decide whether this string _looks like_
   * a string created by {@link #encodeToString(com.elnovio.commons.entity.Key)}
   * for the given EntityType.
   * @param encoded input string to parse.
   * @param t type associated with which encodings to approve.
   * @return true if special format for given type T as encoded in this method
   */
  
  public static boolean isEncodedKeyFor(String encoded, IEntityType t) {
  	if (encoded == null) {
  		return false;
  	}
  	String prefix = t.getRelativeName();
	// Example for relative name "Abc": "Abc:42" and "Abc:-7" match; "Abc:", "Abc:4x" and
	// "AbcDef:1" do not. Null input returns false.
	String pattern = "^" + ENCODING_SEPARATOR + "-?[0-9]+$";
  	return encoded.startsWith(prefix) && encoded.substring(prefix.length()).matches(pattern);
  }

  
  /**
   * @return String representation consisting of the type and id of the Key separated by the ':' character.
   */
  public static String toVerboseString(Key key) {
	  // decodeFromString reverses this only if the key's toString output parses as an int.
	  String verboseKey = key.getType().getRelativeName()+ENCODING_SEPARATOR+
	  								key.toString();
	  return verboseKey;
  }

  /**
   * @return A {@code String} in the format {@code "SimpleEntityName:id"}.
   */
  public static String encodeIdToString(KeyableBean bean) {
    return encodeToString(bean.getId());
  }


  public static String encodeToString(Key key) {
  	return toVerboseString(key);
  }
  
  /** Decodes a String id into a Key */
  public static Key decodeFromString(String encodedKey ) {

    try {
      // Splits at the first colon; with no colon indexOf returns -1 and substring throws, which is
      // reported as a missing colon.
      String entityName = encodedKey.substring(0, encodedKey.indexOf(':'));
      String id = encodedKey.substring(encodedKey.indexOf(':') + 1);
      // A non-integer id such as "4x" becomes IllegalArgumentException, and so does an unknown
      // entity name.
      int idVal = Integer.parseInt(id);
      IEntityType entityType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityName);
      if(entityType == null) {
        throw new IllegalArgumentException("badly formed key encoding (couldn't find matching entity type): '" + encodedKey + "'");
      }
      Key result = new Key(entityType, idVal);
      return result;
    } catch(NumberFormatException e) {
      throw new IllegalArgumentException("badly formed key encoding (couldn't parse id): '" + encodedKey + "'");
    } catch(IndexOutOfBoundsException e) {
      throw new IllegalArgumentException("badly formed key encoding (missing colon): '" + encodedKey + "'");
    }
  }

  
  /**
   * Buckets by root entity type; duplicate keys collapse, and neither bucket nor key order is
   * defined. An empty list gives an empty collection.
   */
  public static Collection<Set<Key>> orderIdsByBaseBeanType(List<Key> ids) { 
    Map<IEntityType, Set<Key>> idListByBeanType = new HashMap<IEntityType, Set<Key>>();
    for (Key id : ids) {
      // Bucket the List<Key> by root entity type
      IEntityType rootType = id.getRootType();
      Set<Key> idSet = idListByBeanType.get(rootType);
      if (idSet == null) {
        idSet = new HashSet<Key>();
        idListByBeanType.put(rootType, idSet);
      }
      idSet.add(id);
    }
    return idListByBeanType.values();
  }

  /**
   * Duplicate ids collapse into one entry; a null bean throws NullPointerException.
   */
  public static Set<Key> getIds(List<KeyableBean> beans) {
    Set<Key> ids = new HashSet<Key>();
    for (KeyableBean bean : beans) {
      ids.add(bean.getId());
    }
    return ids;
  }
}
