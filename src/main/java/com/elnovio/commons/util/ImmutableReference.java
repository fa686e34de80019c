package com.elnovio.commons.util;

/**
 * A holder for a value, which may be null, that cannot be changed; e.g. to cache a null result in a
 * map that does not take null values.
 */
public final class ImmutableReference<T> {
  private final T _value;

  private ImmutableReference(T value) {
    _value = value;
  }

  public static <T> ImmutableReference<T> get(T value) {
    return new ImmutableReference<T>(value);
  }

  public T get() {
    return _value;
  }
}
