/*
 * Base for key objects that register themselves in a caller-supplied map when constructed, keyed
 * by their key data or, if there is none, by themselves.
 */
package com.elnovio.commons.util;

import com.elnovio.util.ArgCheck;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Common base for type-safe key types (e.g, PropertyKey).
 *
 */
@SuppressWarnings({"RedundantIfStatement"})
public abstract class TypeSafeKey implements Serializable
{
  private Object _keyData = null;

  protected TypeSafeKey() {}

  protected TypeSafeKey(HashMap keyMap)
  {
    _keyData = null;
    keyMap.put(this, this);
  }

  protected TypeSafeKey(Map keyMap, Object keyData)
  {
    ArgCheck.nonNull(keyData, "keyData");
    _keyData = keyData;
    // A later key with equal data replaces the earlier map entry.
    keyMap.put(keyData, this);
  }

  protected Object getKeyData()
  {
    return _keyData;
  }

  public String toString()
  {
    if (_keyData != null) {
      return _keyData.toString();
    }
    else {
      return super.toString();
    }
  }
}
