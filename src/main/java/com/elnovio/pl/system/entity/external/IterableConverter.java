/*
 * Wraps an iterable so its elements come out converted.
 */
package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;

interface IterableConverter {
  Iterable convert(Iterable iterable, ArrayCreatingObjectConverter converter, IdentityHashMap<Object, Object> referenceMap);
}
