/*
 * Converts a collection into an array of the target's component type. Each element is itself
 * passed through the shared coercion manager to that component type before it is stored.
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.config.CommonServices;
import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;

import java.util.Collection;

public class CollectionToArrayCoercer extends StandardCoercer
{

  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    // A null input yields null, not an empty array.
    if( value == null ) {
      return null;
    }
    Collection c = (Collection) value;
    // The array is sized from size() before iterating, and i follows iteration order. The
    // collection must therefore not change while it is being copied.
    Object returnArray = typeToCoerceTo.getComponentType().makeArrayInstance( c.size() );
    int i = 0;
    for( Object val : c ) {
      typeToCoerceTo.setArrayComponent( returnArray, i++, CommonServices.getCoercionManager().convertValue( val, typeToCoerceTo.getComponentType() ) );
    }
    return returnArray;
  }

  public static CollectionToArrayCoercer instance()
  {
    return INSTANCE;
  }

  private static final CollectionToArrayCoercer INSTANCE = new CollectionToArrayCoercer();
}
