package com.elnovio.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collection factories.
 */
public class GWCollections {

  private GWCollections() {
  }

  /**
   * A set of the elements, in the order given.
   */
  @SafeVarargs
  public static <T> Set<T> set(T... elements) {
    return new LinkedHashSet<T>(Arrays.asList(elements));
  }
}
