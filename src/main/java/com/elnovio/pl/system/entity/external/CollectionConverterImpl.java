package com.elnovio.pl.system.entity.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Converts a collection to a new one of the same kind, a set or a list, converting each element
 * in the same direction as the converter and keeping the order.
 */
class CollectionConverterImpl implements CollectionConverter {
  public Object convertCollection(Collection collection, ArrayCreatingObjectConverter converter,
                                  IdentityHashMap<Object, Object> referenceMap) {
    if (referenceMap.containsKey(collection)) {
      return referenceMap.get(collection);
    }
    Collection<Object> newCollection = (collection instanceof Set) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
    // Registered before the elements are converted, as arrays are, so an element that refers back
    // to this collection gets the new one.
    referenceMap.put(collection, newCollection);
    for (Object elt : collection) {
      newCollection.add(converter.convert(elt, null, referenceMap));
    }
    return newCollection;
  }
}
