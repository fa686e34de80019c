/*
 * Turns an array into one of arrayClass, sharing the identity map of converted objects.
 */
package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;

interface ArrayConverter {
  Object convertArray(Object array, ArrayCreatingObjectConverter converter,
                      IdentityHashMap<Object, Object> referenceMap, Class arrayClass);
}
