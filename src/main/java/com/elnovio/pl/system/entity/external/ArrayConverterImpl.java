/*
 * Copies an array, or an IEntityCollection standing in for one, into a new array that the given
 * converter creates, and converts each element through that same converter. The identity map
 * records each source array already handled, so an array met again within one walk maps to the
 * copy made the first time.
 */
package com.elnovio.pl.system.entity.external;

import gw.entity.IEntityCollection;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

class ArrayConverterImpl implements ArrayConverter {
  public Object convertArray(Object array, ArrayCreatingObjectConverter converter,
                             IdentityHashMap<Object, Object> referenceMap, Class arrayClass) {
    if (referenceMap.containsKey(array)) {
      return referenceMap.get(array);
    }
    Object newArray = converter.createArray(array, arrayClass);
    // The new array is registered before its elements are converted. An element that reaches back
    // to this array then resolves to the new array instead of recursing without end.
    referenceMap.put(array, newArray);

    IType arrayType = TypeSystem.getFromObject(array);
    IType newArrayType = TypeSystem.getFromObject(newArray);
    int arrayLength = -1;
    if (arrayType.isArray()) {
      arrayLength = arrayType.getArrayLength(array);
      for (int i = 0; i < arrayLength; i++) {
        Object elt = arrayType.getArrayComponent(array, i);
        Object convertedElement = converter.convert(elt, arrayClass == null ? null : arrayClass.getComponentType(), referenceMap);
        newArrayType.setArrayComponent(newArray, i, convertedElement);
      }
    } else {
      IType entityCollectionType = TypeSystem.get(IEntityCollection.class);
      // Anything that is not a type-system array is treated as an entity collection. Its size
      // comes from calling the type's size method through the type system, and its elements come
      // from its Collection iterator in order.
      arrayLength = (Integer)entityCollectionType.getTypeInfo().getMethod("size", new IType[0]).getCallHandler().handleCall(array, new Object[0]);
      Iterator iter = ((Collection)array).iterator();
      for (int i = 0; i < arrayLength; i++) {
        Object elt = iter.next();
        Object convertedElement = converter.convert(elt, arrayClass == null ? null : arrayClass.getComponentType(), referenceMap);
        newArrayType.setArrayComponent(newArray, i, convertedElement);
      }
    }
    return newArray;
  }
}
