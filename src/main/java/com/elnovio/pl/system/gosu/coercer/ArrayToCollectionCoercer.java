/*
 * Converts an array into a newly built collection whose concrete class is picked from the target
 * type. coerceValue first settles on the class to build, then creates it through its no-argument
 * constructor, found by reflection on the Gosu type. It then copies the elements along one of
 * three paths: object arrays, Gosu-typed array objects, or Java arrays of primitives. One shared
 * instance is handed out by instance().
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.java.JavaTypes;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

public class ArrayToCollectionCoercer extends StandardCoercer {
  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    // Collection and List map to ArrayList, and Set maps to HashSet. A null generic type means the
    // target is not generic, so it is used as-is; any other generic type is built directly. For a
    // target of List<String>, the generic type is List, so an ArrayList is created.
    IType genericType = typeToCoerceTo.getGenericType();
    if( genericType != JavaTypes.COLLECTION() && genericType != JavaTypes.LIST() ) {
      if ( genericType == JavaTypes.SET() ) {
        genericType = JavaTypes.HASH_SET();
      } else  if ( genericType == null ) {
        genericType = typeToCoerceTo;
      }
    } else {
      genericType = JavaTypes.ARRAY_LIST();
    }

    // The chosen type must have a no-argument constructor, and its instances must be Collections
    // or the cast on the next line fails.
    IConstructorInfo info = genericType.getTypeInfo().getConstructor(new IType[0]);
    Collection col = (Collection) info.getConstructor().newInstance(new Object[0]);
    if( value instanceof Object[] ) {
      Object[] arrVal = (Object[]) value;
      col.addAll(Arrays.asList(arrVal));
    } else if ( value instanceof IGosuObject ) {
      IType arrayType = ((IGosuObject)value).getIntrinsicType();
      int iLength = arrayType.getArrayLength(value);
      for( int j = 0; j < iLength; j++ ) {
        col.add(arrayType.getArrayComponent(value, j));
      }
    } else if (value.getClass().isArray() && value.getClass().getComponentType().isPrimitive()) {
      for( int i = 0; i < Array.getLength(value); i++ ) {
        col.add(Array.get(value, i));
      }
    }

    return col;
  }

  public static ArrayToCollectionCoercer instance()
  {
    return INSTANCE;
  }

  private static final ArrayToCollectionCoercer INSTANCE = new ArrayToCollectionCoercer();     
}
