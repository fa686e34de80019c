/*
 * Resolves the type named by a subclass's identifier through the type system and keeps it. While
 * the result is null, each call repeats the lookup.
 */
package com.elnovio.commons.metadata.types;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public abstract class IntrinsicTypeCache {
  protected IType _type = null;

  protected IType getType()
  {
    if( _type == null )
    {
      _type = TypeSystem.getByFullNameIfValid( getIdentifier() );
    }
    return _type;
  }

  protected abstract String getIdentifier();
}
