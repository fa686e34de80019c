package com.elnovio.commons.collections.functors;

/**
 * A function of two arguments.
 */
public interface F2<A, B, R> {

  R apply(A a, B b);
}
