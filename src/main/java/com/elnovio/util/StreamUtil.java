package com.elnovio.util;

import java.util.Iterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Helpers for java.util.stream.
 */
public class StreamUtil {

  private StreamUtil() {
  }

  /**
   * A sequential stream of the iterator's remaining elements.
   */
  public static <T> Stream<T> asStream(Iterator<T> iterator) {
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false);
  }
}
