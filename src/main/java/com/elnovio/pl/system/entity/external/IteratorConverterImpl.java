package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Wraps an iterator so that each element is converted, in the same direction as the converter,
 * when it is returned.
 */
class IteratorConverterImpl implements IteratorConverter {
  public Iterator convert(final Iterator iterator, final ArrayCreatingObjectConverter converter,
                          final IdentityHashMap<Object, Object> referenceMap) {
    return new Iterator() {
      public boolean hasNext() {
        return iterator.hasNext();
      }

      public Object next() {
        return converter.convert(iterator.next(), null, referenceMap);
      }

      public void remove() {
        iterator.remove();
      }
    };
  }
}
