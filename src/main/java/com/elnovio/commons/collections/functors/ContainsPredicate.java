/*
 * Passes objects found in a fixed non-null collection, using that collection's own contains, so
 * equality follows its rules.
 */
package com.elnovio.commons.collections.functors;

import com.elnovio.util.ArgCheck;

import java.util.Collection;

import org.apache.commons.collections.Predicate;

public class ContainsPredicate implements Predicate {
  private Collection _collection;

  public ContainsPredicate(Collection collection) {
    ArgCheck.nonNull(collection, "collection");
    _collection = collection;
  }

  public boolean evaluate(Object o) {
    return _collection.contains(o);
  }
}
