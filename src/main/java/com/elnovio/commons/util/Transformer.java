package com.elnovio.commons.util;

/**
 * Turns an item of one type into a value of another.
 */
public interface Transformer<F, T> {
  T transform(F item);
}
