/*
 * Wraps an iterator so each element is converted as next() returns it.
 */
package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;
import java.util.Iterator;

interface IteratorConverter {
  Iterator convert(Iterator iterator, ArrayCreatingObjectConverter converter, IdentityHashMap<Object, Object> referenceMap);
}
