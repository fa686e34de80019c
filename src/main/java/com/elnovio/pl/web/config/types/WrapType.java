/*
 * Schema enumeration of wrap settings (default, true, false) whose instances addKey records by
 * name, so lookups and deserialization return the shared singletons.
 */
package com.elnovio.pl.web.config.types;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;
import java.util.Map;

public class WrapType extends XSDEnumeratedType
{
  /**
   * Declared above the constants so the map is initialized before their constructors run.
   */
  private static Map<String, XSDEnumeratedType> _types = new HashMap<String, XSDEnumeratedType>();

  private WrapType(String key)
  {
    super(key);
  }

  /**
   * see XSDEnumeratedType
   * @return  resolved singleton instance
   */
  protected Object readResolve()
  {
    return getTypeByName(_key);
  }

  protected void addKey(String key,
                        XSDEnumeratedType value)
  {
    _types.put(key, value);
  }

  /**
   * !! DON'T CHANGE THESE NAMES !!
   * they are used in xml schemas
   */
  public static final WrapType DEFAULT = new WrapType("default");
  public static final WrapType TRUE  = new WrapType("true");
  public static final WrapType FALSE = new WrapType("false");


  /**
   * Returns null for an unknown name.
   */
  public static WrapType getTypeByName(String key)
  {
    return (WrapType) _types.get(key);
  }
}
