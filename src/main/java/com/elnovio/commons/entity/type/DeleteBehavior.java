/*
 * Enumerated delete behaviors (noaction, cascade and setnull) looked up by key string through a
 * static map, which getTypeByName reads and addKey writes.
 */
package com.elnovio.commons.entity.type;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.HashMap;
import java.util.Map;

public final class DeleteBehavior extends XSDEnumeratedType
{
  private static Map _keyToDeleteBehavior = new HashMap();
  
  public static final DeleteBehavior NOACTION = new DeleteBehavior("noaction");
  public static final DeleteBehavior CASCADE = new DeleteBehavior("cascade");
  public static final DeleteBehavior SETNULL = new DeleteBehavior("setnull");
  
  private DeleteBehavior(String key)
  {
    super(key);
  }

  public static DeleteBehavior getTypeByName(String name)
  {
    // A name that is missing from the map throws IllegalArgumentException instead of returning
    // null.
    DeleteBehavior behavior = (DeleteBehavior)_keyToDeleteBehavior.get(name);
    if(behavior == null)
    {
      throw new IllegalArgumentException("Invalid column type " + name );
    }
    return behavior;
  }

  protected Object readResolve()
  {
    // After deserialization, returns the instance already registered for the key; if there is
    // none, registers this one so later lookups share it.
    Object type = _keyToDeleteBehavior.get(_key);
    if (type != null) {
      return type;
    } 
    addKey(_key, this);
    return this;
  }

  protected void addKey(String key, XSDEnumeratedType value) {
    _keyToDeleteBehavior.put(key, value);
  }
}
