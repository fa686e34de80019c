/*
 * Converts a collection; the impl reuses a copy already recorded in referenceMap for that
 * instance.
 */
package com.elnovio.pl.system.entity.external;

import java.util.Collection;
import java.util.IdentityHashMap;

interface CollectionConverter {
  Object convertCollection(Collection collection, ArrayCreatingObjectConverter converter,
                           IdentityHashMap<Object, Object> referenceMap);
}
