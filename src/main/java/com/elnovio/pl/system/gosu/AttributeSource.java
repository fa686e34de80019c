/*
 * Base attribute source whose values live in a map stored in a ScopedThreadLocal with static
 * scope. The map is created on the first setAttribute; until then hasAttribute returns false and
 * getAttribute returns null. Constructing a subclass registers the instance with the type system
 * as a weakly referenced type-loader listener, so that registration alone does not keep it alive.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.util.ScopedThreadLocal;

import gw.lang.parser.IAttributeSource;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.TypeSystem;

import java.util.HashMap;
import java.util.Map;

abstract public class AttributeSource
  implements IAttributeSource, ITypeLoaderListener
{
  private static final ScopedThreadLocal SCOPED_SYMBOLS = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);

  protected AttributeSource()
  {
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);
  }

  public boolean hasAttribute(String strAttr)
  {
     Map mapSymbols = (Map) SCOPED_SYMBOLS.get();
    if (mapSymbols == null)
      return false;
    else
      return mapSymbols.containsKey(strAttr);
  }

  public Object getAttribute(String strAttr)
  {
    Map mapSymbols = (Map) SCOPED_SYMBOLS.get();
    if (mapSymbols == null)
      return null;
    else
      return mapSymbols.get(strAttr);
  }

  public void setAttribute(String strAttr, Object value)
  {
     Map mapSymbols = (Map) SCOPED_SYMBOLS.get();
    if (mapSymbols == null)
    {
      mapSymbols = new HashMap();
      SCOPED_SYMBOLS.set(mapSymbols);
    }
    mapSymbols.put(strAttr, value);
  }
}
