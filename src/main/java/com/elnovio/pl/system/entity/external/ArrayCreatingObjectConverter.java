package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;

/**
 * Converts objects in one direction, internal or external, and makes the arrays that hold the
 * converted elements.
 */
interface ArrayCreatingObjectConverter {
  /**
   * @param argType the class the result is expected to have, or null
   */
  Object convert(Object obj, Class argType, IdentityHashMap<Object, Object> referenceMap);

  /**
   * @return a new array as long as the given array or entity collection
   */
  Object createArray(Object existingArray, Class arrayClass);
}
