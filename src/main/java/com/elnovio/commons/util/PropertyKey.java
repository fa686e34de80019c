package com.elnovio.commons.util;

import java.util.Map;

/**
 * Common base for property key tag types.
 *
 * Intended for use in the pattern:
 *  <pre>
 * public class PropertyTags
 * {
 *   public static final PropertyKey PROPERTYKEY = new PropertyKey("PROPERTYKEY");
 *
 *   public static Map getAllTags() { return _types; }
 *
 *   private static final Map _types = new HashMap();
 *
 *   protected PropertyTags() {}
 * }
 *
 * public class PropertyKey extends TypeSafeKey, implements Serializable
 * {
 *   public PropertyKey(String tag)
 *   {
 *     super(PropertyTags._types, tag);
 *   }
 *
 *   public getTag()
 *   {
 *     return (String) this.getKeyData();
 *   }
 * }
 * </pre>
 */
public abstract class PropertyKey extends TypeSafeKey
{
  /**
   * Registers this key in keyMap under keyData, so a later key built with equal data replaces this
   * one in the map.
   */
  protected PropertyKey(Map keyMap, Object keyData)
  {
    super(keyMap, keyData);
  }

  public String getTag()
  {
    // getTag assumes keyData is a String; any other key data makes this cast throw
    // ClassCastException.
    return (String)this.getKeyData();
  }
}
