/*
 * Wraps an internal entity key as an external Key, passing its value and the relative names of its
 * type and root type to the superclass. The original key is kept and drives hashing, printing and
 * comparison with other wrappers. Comparison with a plain Key uses only the root type name and
 * value.
 */
package com.elnovio.pl.system.entity.external;

import com.elnovio.external.entity.Key;

class ExternalKeyImpl extends Key
{
  private com.elnovio.commons.entity.Key _key;

  public ExternalKeyImpl(com.elnovio.commons.entity.Key key)
  {
    super(key.getValue(), key.getType().getRelativeName(), key.getRootType().getRelativeName());
    _key = key;
  }

  public com.elnovio.commons.entity.Key getKey()
  {
    return _key;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Two wrappers compare by their internal keys rather than by the copied fields.
    if (obj instanceof ExternalKeyImpl)
    {
      return _key.equals(((ExternalKeyImpl) obj)._key);
    }

    if (obj instanceof Key)
    {
      Key otherKey = (Key) obj;
      return getRootTypeName().equals(otherKey.getRootTypeName()) && getValue() == otherKey.getValue();
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return _key.hashCode();
  }

  @Override
  public String toString()
  {
    return _key.toString();
  }
}
