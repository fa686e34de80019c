/*
 * Resolves a type name relative to the PCF type-uses map, returning it directly or wrapped in a
 * LazyType.
 */
package com.elnovio.pl.system.expression;

import com.elnovio.pl.web.config.PCFClassMapImpl;

import gw.lang.GosuShop;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

public class PebblesIntrinsicTypeReference {

  public static LazyType create( CharSequence type )
  {
    // getType runs before the LazyType is built, so the lookup happens here too.
    return new LazyType( getType( type ) );
  }

  /**
   * Like create, resolved at once.
   */
  public static IType getType( CharSequence type )
  {
    return GosuShop.getTypeFromRelativeName( type, PCFClassMapImpl.getTypeUsesMap() );
  }

}
