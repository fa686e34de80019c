/*
 * Wraps GWIterators' pairwise transform and filter as lazy Iterables, and adds two Guava Function
 * factories for converting or filtering whole iterables. Each returned Iterable starts a fresh
 * pass over the source whenever iterator() is called, so it can be walked as often as the source
 * can.
 */
package com.elnovio.commons.collections;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.collections.functors.PeekingFunction;

import java.util.Iterator;
import java.util.List;

public class GWIterables {
  public static <A, B> Iterable<B> transform(final Iterable<A> a, final PeekingFunction<A, B> f) {
    return new Iterable<B>() {
      public Iterator<B> iterator() {
        return GWIterators.transform(a.iterator(), f);
      }

      @Override
      public String toString() {
        // Builds the string by iterating this view, so printing it runs the function over the
        // source.
        return Iterables.toString(this);
      }
    };
  }
  
  public static <A> Iterable<A> filter(final Iterable<A> a, final PeekingFunction<A, Boolean> p) {
    return new Iterable<A>() {
      public Iterator<A> iterator() {
        return GWIterators.filter(a.iterator(), p);
      }

      @Override
      public String toString() {
        return Iterables.toString(this);
      }    
    };
  }
  
  public static <A> boolean any(Iterable<A> a, PeekingFunction<A, Boolean> p) {
    return GWIterators.any(a.iterator(), p);
  }
  
  public static <S extends Iterable<T>, T> Function<S, List<T>> toList() {
    // Copies the elements into a new ArrayList each time the function is applied.
    return Lists::newArrayList;
  }

  public static <R extends Iterable<T>, T> Function<R, Iterable<T>> filter(Predicate<T> p) {
    return input -> Iterables.filter(input, p);
  }
}
