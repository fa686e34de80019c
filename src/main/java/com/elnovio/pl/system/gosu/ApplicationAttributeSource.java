/*
 * A single process-wide attribute store for Gosu that holds named values in one shared map. Reads
 * and writes are synchronized on the instance, and refreshed() clears all values. Type creation,
 * deletion and refresh notifications are ignored.
 */
package com.elnovio.pl.system.gosu;

import gw.lang.parser.IAttributeSource;
import gw.lang.reflect.IType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ApplicationAttributeSource
  implements IAttributeSource
{
  private Map<String, Object>                    _values   =   new   ConcurrentHashMap<String, Object>();
  private static final ApplicationAttributeSource INSTANCE =   new   ApplicationAttributeSource();

  public static ApplicationAttributeSource instance()
  {
    return INSTANCE;
  }

  private ApplicationAttributeSource()
  {
  }

  synchronized public boolean hasAttribute(String strAttr)
  {
    return _values.containsKey(strAttr);
  }

  synchronized public Object getAttribute(String strAttr)
  {
    return _values.get(strAttr);
  }

  synchronized public void setAttribute(String strAttr, Object value)
  {
    _values.put(strAttr, value);
  }

  public Runnable createdType(String fullyQualifiedTypeName)
  {
    // No follow-up work is returned when a type is created.
    return null;
  }

  public void deletedType(String fullyQualifiedTypeName)
  {
  }

  public void refreshedType(IType type, boolean changed)
  {
  }

  synchronized public void refreshed()
  {
    _values.clear();
  }
}
