/*
 * Wraps an iterable lazily: nothing is converted until iterator() is called. Each call takes a
 * fresh iterator of the source at that moment and hands it to the IteratorConverter, which
 * converts elements one by one as they are read.
 */
package com.elnovio.pl.system.entity.external;

import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Wraps an iterable so that each of its iterators converts the elements it returns.
 */
class IterableConverterImpl implements IterableConverter {
  /**
   * Does the per-element work; this class only defers it until iteration starts.
   */
  private final IteratorConverter _iteratorConverter;

  IterableConverterImpl(IteratorConverter iteratorConverter) {
    _iteratorConverter = iteratorConverter;
  }

  public Iterable convert(final Iterable iterable, final ArrayCreatingObjectConverter converter,
                          final IdentityHashMap<Object, Object> referenceMap) {
    return new Iterable() {
      public Iterator iterator() {
        return _iteratorConverter.convert(iterable.iterator(), converter, referenceMap);
      }
    };
  }
}
