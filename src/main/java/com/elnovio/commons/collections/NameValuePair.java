package com.elnovio.commons.collections;

/**
 * An immutable name with a value. Two pairs are equal when both their names and their values are
 * equal, so pairs can serve as map keys.
 */
public class NameValuePair<N, V> {

  private final N _name;
  private final V _value;

  public NameValuePair(N name, V value) {
    _name = name;
    _value = value;
  }

  public N getName() {
    return _name;
  }

  public V getValue() {
    return _value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof NameValuePair)) {
      return false;
    }
    NameValuePair<?, ?> that = (NameValuePair<?, ?>) o;
    return (_name == null ? that._name == null : _name.equals(that._name)) &&
           (_value == null ? that._value == null : _value.equals(that._value));
  }

  @Override
  public int hashCode() {
    return 31 * (_name == null ? 0 : _name.hashCode()) + (_value == null ? 0 : _value.hashCode());
  }

  @Override
  public String toString() {
    return _name + "=" + _value;
  }

  /**
   * Returns "name,value", the line form that DirectoryFingerprint writes and reads back.
   */
  public String toStringNoParens() {
    return _name + "," + _value;
  }
}
