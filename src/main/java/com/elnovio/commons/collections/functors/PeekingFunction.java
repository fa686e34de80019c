package com.elnovio.commons.collections.functors;

/**
 * A function of an element and the element that follows it, as seen through a peeking iterator.
 */
public interface PeekingFunction<A, B> {

  B apply(A current, A next);
}
