package com.elnovio.commons.util;

/**
 * A holder for a value that can be changed, e.g. to get a result out of an anonymous class.
 */
public class MutableReference<T> {
  private T _value;

  public MutableReference() {
  }

  public MutableReference(T value) {
    _value = value;
  }

  public T get() {
    return _value;
  }

  public void set(T value) {
    _value = value;
  }
}
