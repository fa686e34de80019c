/*
 * Builds iterators that see each element together with the one after it. transform feeds every
 * adjacent pair (current, next) to a PeekingFunction, and filter and any are built on that same
 * pairwise walk.
 */
package com.elnovio.commons.collections;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.elnovio.commons.collections.functors.PeekingFunction;

import java.util.Collections;
import java.util.Iterator;

public class GWIterators {
  public static <A, B> Iterator<B> transform(final PeekingIterator<A> a, final PeekingFunction<A, B> f) {
    Preconditions.checkNotNull(a);
    Preconditions.checkNotNull(f);
    return new AbstractIterator<B>() {
      protected B computeNext() {
        // Output ends as soon as the peeked element is null, so the last element is only ever seen
        // as next and never as current. For [a, b, c] the output is f(a,b), f(b,c).
        A current = a.hasNext() ? a.next() : null; 
        A next = a.hasNext() ? a.peek() : null;
        return next == null ? endOfData() : f.apply(current, next);
      }
    };
  }
  
  static <A, B> Iterator<B> transform(final Iterator<A> a, final PeekingFunction<A, B> f) {
    return transform(Iterators.peekingIterator(a), f);
  }
  
  public static <A> boolean any(Iterator<A> a, PeekingFunction<A, Boolean> p) {
    return any(Iterators.peekingIterator(a), p);
  }
  
  public static <A> boolean any(PeekingIterator<A> a, PeekingFunction<A, Boolean> p) {
    return Iterators.any(transform(a, p), input -> input);
  }

  public static <A> Iterator<A> filter(Iterator<A> as, final PeekingFunction<A, Boolean> p) {
    return filter(Iterators.peekingIterator(as), p);
  }
  
  public static <A> Iterator<A> filter(PeekingIterator<A> as, final PeekingFunction<A, Boolean> p) {
    // Each pair yields either its left element or nothing, and concat flattens these. For [a, b,
    // c] the only candidates are a and b.
    return Iterators.concat(transform(as, (lhs, rhs) -> p.apply(lhs, rhs) ? Iterators.singletonIterator(lhs) : Collections.emptyIterator()));
  }
}
